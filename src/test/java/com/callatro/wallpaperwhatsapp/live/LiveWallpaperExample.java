package com.callatro.wallpaperwhatsapp.live;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README example: the wallpaper host previews the live wallpaper for 20 seconds; prints each photo
 * as it is loaded and as it is uploaded to the renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperExample {
	@Test
	public void preview() throws Exception {
		WallpaperHost host = new WallpaperHost(true);
		host.engine.onVisibilityChanged(true);
		LiveRS rs = host.renderer();
		System.out.println("Photos: " + rs.mPhotoNum + " default photos");

		int loading = -1;
		int shown = -1;
		for (int second = 0; second <= 20; second++) {
			if (rs.mNextPhotoIndex != -1 && rs.mNextPhotoIndex != loading) {
				loading = rs.mNextPhotoIndex;
				System.out.println(second + " s: loading " + name(host, loading));
			}
			if (rs.mCurrentPhotoIndex != shown) {
				shown = rs.mCurrentPhotoIndex;
				System.out.println(second + " s: showing " + name(host, shown));
			}
			host.runSeconds(1);
		}
	}

	private static String name(WallpaperHost host, int index) {
		return host.service.getResources().getResourceEntryName(host.renderer().mDefaultPhotoList.get(index));
	}
}
