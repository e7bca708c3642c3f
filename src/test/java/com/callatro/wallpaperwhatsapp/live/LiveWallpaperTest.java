/*
 * Drives the live wallpaper through WallpaperHost under Robolectric and checks which photos its
 * renderer loads and when it changes them. Each test picks photos through shared preferences and
 * LiveSettings, builds a host, makes its engine visible and advances the main looper a second at a
 * time, then reads renderer fields, some by reflection. Tests that touch the media store register
 * TestMediaStore first, and the engine's observer looper is idled by hand where its work matters.
 */
package com.callatro.wallpaperwhatsapp.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.callatro.wallpaperwhatsapp.R;
import com.callatro.wallpaperwhatsapp.TestMediaStore;
import com.callatro.wallpaperwhatsapp.live.settings.LiveSettings;
import com.callatro.wallpaperwhatsapp.live.utils.AlbumPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowRenderScript;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
	private Context context;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// The settings singleton lives as long as the process; each test is a fresh process.
		ReflectionHelpers.setStaticField(ConfigLoader.class, "sConfigLoader", null);
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** A real image file: the bytes of a bundled drawable. */
	private String photo(String name) throws Exception {
		// Copies the raw bytes of a bundled drawable, so the file decodes as an image whatever
		// name and extension it is given.
		File file = new File(context.getFilesDir(), name);
		try (InputStream in = context.getResources().openRawResource(R.drawable.hd_9);
				FileOutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
		}
		return file.getPath();
	}

	private String unreadable(String name) throws Exception {
		File file = new File(context.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Plain text bytes, so decoding this file fails.
			out.write("not an image".getBytes());
		}
		return file.getPath();
	}

	private void choosePhotos(String... paths) {
		ArrayList<AlbumPath> albums = new ArrayList<AlbumPath>();
		for (String path : paths) {
			albums.add(new AlbumPath(null, path));
		}
		// Mode "1" selects single photos: each AlbumPath carries a photo path and no folder.
		prefs.edit().putString("select_photo_album", "1").commit();
		LiveSettings.setSelectAlbum(context, "Chosen", albums);
	}

	private void chooseAlbum(String folder) {
		ArrayList<AlbumPath> albums = new ArrayList<AlbumPath>();
		albums.add(new AlbumPath(folder, null));
		// Mode "2" selects a folder: one AlbumPath with the folder and no photo path.
		prefs.edit().putString("select_photo_album", "2").commit();
		LiveSettings.setSelectAlbum(context, "Album", albums);
	}

	private static WallpaperHost visible(boolean preview) throws Exception {
		WallpaperHost host = new WallpaperHost(preview);
		// Tests that need the state before any photo is loaded build the host without this call.
		host.engine.onVisibilityChanged(true);
		return host;
	}

	/** Seconds from the first upload until the next photo is uploaded. */
	private static int secondsBetweenPhotos(WallpaperHost host) {
		// The first second uploads photo 0; the loop then counts whole seconds until the index
		// moves, capped at 100 so a wallpaper that never changes returns 100 instead of looping
		// forever.
		host.runSeconds(1);
		LiveRS rs = host.renderer();
		assertEquals(0, rs.mCurrentPhotoIndex);
		int seconds = 0;
		while (rs.mCurrentPhotoIndex == 0 && seconds < 100) {
			host.runSeconds(1);
			seconds++;
		}
		return seconds;
	}

	private static float xOffset(LiveRS rs) {
		// Reads the script object's gXOffset field by reflection: the horizontal offset handed to
		// the renderer.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(rs, "mScript"), "gXOffset");
	}

	@Test
	public void startsWithTheDefaultPhotos() throws Exception {
		WallpaperHost host = visible(false);
		host.runSeconds(1);

		LiveRS rs = host.renderer();
		// The five bundled hd_1 to hd_5 drawables are compared as sets, so any order passes.
		assertTrue(rs.mIsDefaultResource);
		assertEquals(new HashSet<Integer>(Arrays.asList(R.drawable.hd_1, R.drawable.hd_2, R.drawable.hd_3,
				R.drawable.hd_4, R.drawable.hd_5)), new HashSet<Integer>(rs.mDefaultPhotoList));
		assertEquals(5, rs.mPhotoNum);
		assertEquals(0, rs.mCurrentPhotoIndex);
		assertTrue(rs.mIsLoadTexture);
	}

	@Test
	public void nextPhotoAfterTheEffectsInterval() throws Exception {
		// Each case commits its setting and then builds a new host: the preview with default
		// settings changes after 7 s, effect 1 after 11 s, and effect 2 with a 60000 ms interval
		// after 61 s.
		assertEquals(7, secondsBetweenPhotos(visible(true)));

		prefs.edit().putString("effect_type", "1").commit();
		assertEquals(11, secondsBetweenPhotos(visible(false)));

		prefs.edit().putString("effect_type", "2").putString("time_interval", "60000").commit();
		assertEquals(61, secondsBetweenPhotos(visible(false)));
	}

	@Test
	public void chosenPhotosDropUnreadableFilesAndGifs() throws Exception {
		String first = photo("first.jpg");
		String second = photo("second.png");
		choosePhotos(first, unreadable("broken.jpg"), second, photo("moving.gif"));
		// Counted before the first tick: the shuffle may put the unreadable file first.
		WallpaperHost host = new WallpaperHost(true);
		LiveRS rs = host.renderer();
		// Four chosen, three expected: the .gif is dropped at once, but the unreadable file is
		// still counted; after 30 s of loading the list holds only the two decodable photos.
		assertEquals(3, rs.mPhotoNum);

		host.engine.onVisibilityChanged(true);
		host.runSeconds(30);
		assertFalse(rs.mIsDefaultResource);
		assertEquals(new HashSet<String>(Arrays.asList(first, second)), new HashSet<String>(rs.mPhotosPathList));
		assertTrue(rs.mIsLoadTexture);
	}

	@Test
	public void albumTakesItsOwnPhotosOnly() throws Exception {
		TestMediaStore media = TestMediaStore.register();
		// Bucket 7 rows are the Trip folder; c.jpg sits in a subfolder with bucket 8 and f.jpg
		// elsewhere. Of the bucket 7 rows only a.jpg and b.png are expected, so the .gif and .wbmp
		// are left out.
		media.add("/sdcard/Trip/a.jpg", 7);
		media.add("/sdcard/Trip/b.png", 7);
		media.add("/sdcard/Trip/old/c.jpg", 8);
		media.add("/sdcard/Trip/d.gif", 7);
		media.add("/sdcard/Trip/e.wbmp", 7);
		media.add("/sdcard/Home/f.jpg", 9);
		chooseAlbum("/sdcard/Trip");

		// Not visible yet: no photo is loaded, so the files need not exist.
		LiveRS rs = new WallpaperHost(false).renderer();
		assertEquals(new HashSet<String>(Arrays.asList("/sdcard/Trip/a.jpg", "/sdcard/Trip/b.png")),
				new HashSet<String>(rs.mPhotosPathList));
	}

	@Test
	public void allUnreadableFallsBackToTheDefaults() throws Exception {
		// Both files fail to decode, so after three seconds the renderer must be back on the five
		// defaults with a texture loaded.
		choosePhotos(unreadable("one.jpg"), unreadable("two.jpg"));
		WallpaperHost host = visible(false);
		host.runSeconds(3);

		LiveRS rs = host.renderer();
		assertTrue(rs.mIsDefaultResource);
		assertEquals(5, rs.mPhotoNum);
		assertTrue(rs.mIsLoadTexture);
	}

	@Test
	public void settingsChangesReachTheRunningWallpaper() throws Exception {
		prefs.edit().putBoolean("scroll", true).commit();
		WallpaperHost host = visible(false);
		host.runSeconds(1);
		LiveRS rs = host.renderer();
		assertTrue(rs.mEnableScroll);

		// No new host is built: the committed preference must reach ConfigLoader and the running
		// renderer, with effect 0 turning scrolling off and asking for a texture change.
		prefs.edit().putString("effect_type", "0").commit();
		assertEquals(0, ConfigLoader.getInstance().mEffectType);
		assertFalse(rs.mEnableScroll);
		assertTrue(rs.mChangeTexture);

		// No tick follows, so the running renderer must switch to the two files as soon as they
		// are chosen.
		choosePhotos(photo("first.jpg"), photo("second.jpg"));
		assertFalse(rs.mIsDefaultResource);
		assertEquals(2, rs.mPhotoNum);
	}

	@Test
	public void mediaChangesReloadFiveSecondsAfterTheLast() throws Exception {
		TestMediaStore media = TestMediaStore.register();
		media.add("/sdcard/Trip/a.jpg", 7);
		media.add("/sdcard/Trip/b.jpg", 7);
		chooseAlbum("/sdcard/Trip");
		WallpaperHost host = new WallpaperHost(false);
		LiveRS rs = host.renderer();
		// The observer handler runs on its own looper, which the main-looper clock does not
		// advance, so the test idles it by hand.
		Looper commandLooper = ReflectionHelpers.<Handler>getField(host.engine, "mImageObserveHandler").getLooper();

		media.add("/sdcard/Trip/c.jpg", 7);
		context.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		// Two change notices four seconds apart: eight seconds after the first but only four after
		// the second, the count is still 2; one more second makes five after the last notice, and
		// the reload picks up c.jpg for 3.
		host.runSeconds(4);
		context.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		host.runSeconds(4);
		shadowOf(commandLooper).idle();
		assertEquals(2, rs.mPhotoNum);

		host.runSeconds(1);
		shadowOf(commandLooper).idle();
		assertEquals(3, rs.mPhotoNum);
	}

	@Test
	public void screenOnShowsTheNextPhoto() throws Exception {
		// Five seconds in, photo 0 still shows; the screen-on broadcast must advance to index 1
		// within one second, well inside the 7 s effect interval.
		WallpaperHost host = visible(false);
		host.runSeconds(5);
		LiveRS rs = host.renderer();
		assertEquals(0, rs.mCurrentPhotoIndex);

		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		host.runSeconds(1);
		assertEquals(1, rs.mCurrentPhotoIndex);
	}

	@Test
	public void scrollingMovesThePictureOnlyWhenOnAndNotInPreview() throws Exception {
		prefs.edit().putBoolean("scroll", true).commit();
		WallpaperHost home = visible(false);
		// Offset 0.75 with step 0.25 gives 0.25 on the home screen and leaves 0 in preview; after
		// effect 0 is set, a change to offset 1 must still leave 0.25.
		home.engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, -540, 0);
		assertEquals(0.25f, xOffset(home.renderer()), 0);

		WallpaperHost preview = visible(true);
		preview.engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, -540, 0);
		assertEquals(0f, xOffset(preview.renderer()), 0);

		prefs.edit().putString("effect_type", "0").commit();
		home.engine.onOffsetsChanged(1f, 0, 0.25f, 0, -1080, 0);
		assertEquals(0.25f, xOffset(home.renderer()), 0);
	}

	@Test
	public void hidingStopsAndDestroyingReleases() throws Exception {
		WallpaperHost host = visible(true);
		// Runs queued main-looper work so the engine's pending bitmap exists before it is
		// captured.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap pending = ReflectionHelpers.getField(host.engine, "mBitmap");
		Object renderScript = ReflectionHelpers.getField(host.engine, "mRenderScript");
		LiveRS rs = host.renderer();

		// Ten seconds hidden must leave the renderer with no texture loaded.
		host.engine.onVisibilityChanged(false);
		host.runSeconds(10);
		assertFalse(rs.mIsLoadTexture);

		// Losing the surface must recycle the pending bitmap, drop the renderer and destroy the
		// RenderScript context.
		host.engine.onSurfaceDestroyed(host.holder);
		assertTrue(pending.isRecycled());
		assertNull(host.renderer());
		assertTrue(((ShadowRenderScript) Shadow.extract(renderScript)).isDestroyed());

		// Until the engine is destroyed, offsets, settings and screen on still arrive.
		host.engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, -540, 0);
		prefs.edit().putString("effect_type", "1").commit();
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();

		// Captured before onDestroy so the thread can be joined afterwards; it must end within
		// five seconds even though a screen-on broadcast follows the destroy.
		Thread commandThread = ReflectionHelpers.<Handler>getField(host.engine, "mImageObserveHandler").getLooper().getThread();
		host.engine.onDestroy();
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		commandThread.join(5000);
		assertFalse(commandThread.isAlive());
	}
}
