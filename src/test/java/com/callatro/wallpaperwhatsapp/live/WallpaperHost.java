package com.callatro.wallpaperwhatsapp.live;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Does the wallpaper host's part under Robolectric: creates the service and its engine, attaches
 * the engine (so isPreview() answers), hands it a surface, and runs the main looper's clock.
 */
public class WallpaperHost {
	public final LiveWallpaper service = Robolectric.setupService(LiveWallpaper.class);
	public final WallpaperService.Engine engine = service.onCreateEngine();
	public final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();

	public WallpaperHost(boolean preview) throws Exception {
		// PhotoLoader's background work runs in step with the clock.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The host's attachment; only its preview flag is read by the engine.
		Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object attachment = ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(
				Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		ReflectionHelpers.setField(attachment, "mIsPreview", preview);
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", attachment);

		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGB_888, 1080, 1920);
	}

	public LiveRS renderer() {
		return ReflectionHelpers.getField(engine, "mWallpaperRS");
	}

	public void runSeconds(int seconds) {
		for (int i = 0; i < seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}
}
