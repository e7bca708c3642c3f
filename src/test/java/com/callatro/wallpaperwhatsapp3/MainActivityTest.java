/*
 * Checks the wallpaper gallery activity under Robolectric: the cookies notice on first run, the
 * 390-thumbnail grid, what a tap does when launched normally or as an image picker, the buttons
 * for the second gallery, the live wallpaper and sharing, and ad timing. Ads shown are counted
 * through log entries tagged "Ads", and the first-run flag is read from the "PREFERENCE" shared
 * preferences. Steps that post work are followed by idling the main looper before asserting.
 */
package com.callatro.wallpaperwhatsapp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.callatro.wallpaperwhatsapp.live.LiveWallpaper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final Intent LAUNCHER =
			new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// The activity's own preferences file, where the first-run flag is kept.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Activity.MODE_PRIVATE);
	}

	private MainActivity launch(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Taps on wallpaper N and returns the number of interstitials shown by the tap. */
	private int tap(MainActivity activity, int n) {
		int shownBefore = ShadowLog.getLogsForTag("Ads").size();
		GridView grid = activity.findViewById(R.id.images_grid);
		// Wallpapers are numbered from 1 and grid positions from 0, so wallpaper 7 is position 6;
		// the result is how much the "Ads" log grew across the tap.
		shadowOf(grid).performItemClick(n - 1);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogsForTag("Ads").size() - shownBefore;
	}

	private static byte[] drawableBytes(String name) throws Exception {
		// Looks up the full-size drawable by name in the app package, so the copied file can be
		// compared byte for byte.
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "drawable", "com.callatro.wallpaperwhatsapp");
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
			return in.readAllBytes();
		}
	}

	@Test
	public void cookiesNoticeOnlyUntilOk() {
		launch(LAUNCHER);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Cookies", shadowOf(dialog).getTitle());
		assertFalse(shadowOf(dialog).isCancelable());
		// The neutral button is the only way out of this non-cancelable dialog; pressing it stores
		// isFirstRun false, so the second launch adds no dialog and the total shown stays 1.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.getBoolean("isFirstRun", true));

		launch(LAUNCHER);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void gridShowsAllThumbnails() {
		GridView grid = launch(LAUNCHER).findViewById(R.id.images_grid);
		// 390 thumbnails: small_hd_1 at position 0 through small_hd_390 at position 389.
		assertEquals(390, grid.getAdapter().getCount());
		assertEquals(R.drawable.small_hd_1, grid.getAdapter().getItem(0));
		assertEquals(R.drawable.small_hd_390, grid.getAdapter().getItem(389));
	}

	@Test
	public void tapFromLauncherHandsOnTheWallpaperWithAdsOnTapsOneAndFour() throws Exception {
		MainActivity activity = launch(LAUNCHER);
		// Wallpaper 7 brings an interstitial, 8 and 9 do not, and 10 does again: ads fall on the
		// first and fourth tap of this launch.
		assertEquals(1, tap(activity, 7));

		Intent attach = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals("image/png", attach.getType());
		// The attach intent's data is a file copy named after the full-size drawable, hd_7.png;
		// the same uri goes in EXTRA_STREAM, and the file holds the drawable's exact bytes.
		File copy = new File(attach.getData().getPath());
		assertEquals("hd_7.png", copy.getName());
		assertEquals(attach.getData(), attach.getParcelableExtra(Intent.EXTRA_STREAM));
		assertArrayEquals(drawableBytes("hd_7"), Files.readAllBytes(copy.toPath()));

		assertEquals(0, tap(activity, 8));
		assertEquals(0, tap(activity, 9));
		assertEquals(1, tap(activity, 10));
	}

	@Test
	public void tapWhenPickingReturnsTheFile() throws Exception {
		// Launched for GET_CONTENT, a tap on wallpaper 390 must return the file as the result,
		// finish the activity and start nothing else.
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		MainActivity activity = launch(pick);
		tap(activity, 390);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Uri uri = shadowOf(activity).getResultIntent().getData();
		assertArrayEquals(drawableBytes("hd_390"), Files.readAllBytes(new File(uri.getPath()).toPath()));
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void moreButtonOpensTheSecondGallery() {
		MainActivity activity = launch(LAUNCHER);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.send_button).getVisibility());
		// The more button opens the wallpaperwhatsapp2 subclass, which must build the same
		// 390-image grid.
		activity.findViewById(R.id.more_button).performClick();

		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals(com.callatro.wallpaperwhatsapp2.MainActivity.class.getName(), more.getComponent().getClassName());
		Activity second = Robolectric.buildActivity(com.callatro.wallpaperwhatsapp2.MainActivity.class, more).setup().get();
		GridView grid = second.findViewById(R.id.images_grid);
		assertEquals(390, grid.getAdapter().getCount());
	}

	@Test
	public void liveWallpaperButtonOpensThePreviewOrTheChooser() {
		MainActivity activity = launch(LAUNCHER);
		activity.findViewById(R.id.top_apps).performClick();
		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
		assertEquals(new ComponentName(activity, LiveWallpaper.class),
				preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is lowered to API 15 to take the older branch, which starts the chooser and
		// shows a help toast; finally restores the real level for later tests.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
		try {
			activity.findViewById(R.id.top_apps).performClick();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(activity.getString(R.string.select_wallpaper_help), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareButtonOffersTheAppLink() {
		MainActivity activity = launch(LAUNCHER);
		// The share button wraps an ACTION_SEND text intent in a chooser, with the app's store
		// page address as the text.
		activity.findViewById(R.id.shareButton).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("https://play.google.com/store/apps/details?id=com.callatro.wallpaperwhatsapp",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void optionsMenuInflates() {
		// Checks only that inflating the menu returns true.
		assertTrue(launch(LAUNCHER).onCreateOptionsMenu(new RoboMenu()));
	}

	@Test
	public void bannerShowsOnceLoadedAndInterstitialAfterAMinute() {
		// With the looper paused, create() runs without its posted work, so the banner stays GONE
		// until idling delivers the load.
		shadowOf(Looper.getMainLooper()).pause();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, LAUNCHER).create().get();
		View banner = activity.findViewById(R.id.adView);
		assertEquals(View.GONE, banner.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, banner.getVisibility());

		// Right after start timeToInterstitial shows nothing; after 61 seconds of looper time the
		// next call shows one.
		activity.timeToInterstitial();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		activity.timeToInterstitial();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
	}
}
