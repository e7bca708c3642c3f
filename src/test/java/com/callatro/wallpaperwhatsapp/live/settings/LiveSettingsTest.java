/*
 * Checks the live wallpaper's settings activity under Robolectric: how it shows the stored effect
 * and interval, how list taps write back to shared preferences and ConfigLoader, and how photo and
 * album choices return from the picker and are stored through LiveSettings' static accessors. Taps
 * go through the real ListView and the latest AlertDialog, and the main looper is idled after each
 * so click handlers and dialogs run.
 */
package com.callatro.wallpaperwhatsapp.live.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.callatro.wallpaperwhatsapp.R;
import com.callatro.wallpaperwhatsapp.TestMediaStore;
import com.callatro.wallpaperwhatsapp.live.ConfigLoader;
import com.callatro.wallpaperwhatsapp.live.utils.AlbumPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LiveSettingsTest {
	// Positions of the preferences in the list
	private static final int EFFECT = 0, INTERVAL = 1, PHOTOS = 2, ABOUT = 4;

	private Context context;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		ReflectionHelpers.setStaticField(ConfigLoader.class, "sConfigLoader", null);
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** Opens the settings as the wallpaper picker does. */
	private LiveSettings open() {
		// setup() runs create, start and resume, so the preference screen is built before a test
		// reads it.
		return Robolectric.buildActivity(LiveSettings.class, new Intent(context, LiveSettings.class)).setup().get();
	}

	private static Preference preference(LiveSettings settings, int position) {
		// The root adapter lists preferences by on-screen position, the order the EFFECT to ABOUT
		// constants follow.
		return (Preference) settings.getPreferenceScreen().getRootAdapter().getItem(position);
	}

	/** Taps the preference at a position, then, for a list, its entry at an index. */
	private static void tap(LiveSettings settings, int position, int entry) {
		ListView list = settings.getListView();
		// The shadow ListView must populate its child views before a click at a position can be
		// delivered.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
		if (entry >= 0) {
			// A list preference opens an AlertDialog and the entry index picks one of its items; a
			// negative entry skips this for plain preferences such as About.
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void opensWithTheStoredIntervalAndAnInterstitial() {
		prefs.edit().putString("effect_type", "1").putString("time_interval", "300000").commit();
		LiveSettings settings = open();
		shadowOf(Looper.getMainLooper()).idle();

		// 300000 ms shows as "5 minutes", and with effect 1 the interval is disabled; one "Ads"
		// log entry counts the interstitial shown on opening.
		assertEquals("5 minutes", preference(settings, INTERVAL).getSummary());
		assertFalse(preference(settings, INTERVAL).isEnabled());
		assertEquals(5, settings.getPreferenceScreen().getPreferenceCount());
		assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
	}

	@Test
	public void effectAndIntervalChangesReachTheWallpapersSettings() {
		prefs.edit().putString("effect_type", "0").commit();
		LiveSettings settings = open();
		// Effect 0 disables the interval; entry 2, "Still photo", must enable both the interval
		// and scroll.
		assertFalse(preference(settings, INTERVAL).isEnabled());

		tap(settings, EFFECT, 2);
		assertEquals("Still photo", preference(settings, EFFECT).getSummary());
		assertTrue(preference(settings, INTERVAL).isEnabled());
		assertTrue(settings.findPreference("scroll").isEnabled());

		// Entry 0 of the interval list is one minute; reloading ConfigLoader reads effect 2 and
		// 60000 ms back from the stored preferences.
		tap(settings, INTERVAL, 0);
		assertEquals("1 minute", preference(settings, INTERVAL).getSummary());
		ConfigLoader.getInstance().loadSettings(context);
		assertEquals(2, ConfigLoader.getInstance().mEffectType);
		assertEquals(60000, ConfigLoader.getInstance().mTimeInterval);

		// Entry 1 of the effect list disables scroll again.
		tap(settings, EFFECT, 1);
		assertFalse(settings.findPreference("scroll").isEnabled());
	}

	@Test
	public void defaultPhotosClearTheAlbum() {
		LiveSettings.setSelectAlbum(context, "Trip", new ArrayList<AlbumPath>(Arrays.asList(new AlbumPath("/sdcard/Trip", null))));
		prefs.edit().putString("select_photo_album", "2").commit();
		LiveSettings settings = open();

		// Entry 0, the default photos, must clear the stored album and its name and reset the mode
		// to 0.
		tap(settings, PHOTOS, 0);
		assertNull(LiveSettings.getSelectAlbum(context));
		assertNull(LiveSettings.getSelectAlbumName(context));
		assertEquals(0, LiveSettings.getSelectPhotoAlbum(context));
	}

	@Test
	public void chosenPhotosAreStored() {
		LiveSettings settings = open();
		tap(settings, PHOTOS, 1);
		// Entry 1 starts the picker in photo mode, with album-mode false.
		Intent picker = shadowOf(settings).getNextStartedActivity();
		assertFalse(picker.getBooleanExtra("album-mode", true));

		Intent result = new Intent().putExtra("album-name", "Trip").putStringArrayListExtra(Intent.EXTRA_STREAM,
				new ArrayList<String>(Arrays.asList("/sdcard/Trip/a.jpg", "/sdcard/Trip/b.jpg")));
		// The result gives an album name and the chosen paths in EXTRA_STREAM; each path must
		// become an AlbumPath with a photo path and no folder, in order, with mode 1 and the name
		// as the summary.
		shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, result);

		ArrayList<AlbumPath> stored = LiveSettings.getSelectAlbum(context);
		assertEquals(2, stored.size());
		assertEquals("/sdcard/Trip/a.jpg", stored.get(0).mPhotoPath);
		assertNull(stored.get(0).mFolderPath);
		assertEquals("/sdcard/Trip/b.jpg", stored.get(1).mPhotoPath);
		assertEquals(1, LiveSettings.getSelectPhotoAlbum(context));
		assertEquals("Trip", preference(settings, PHOTOS).getSummary());
	}

	@Test
	public void chosenAlbumResolvesToItsFolder() {
		TestMediaStore media = TestMediaStore.register();
		// Bucket 77 holds a photo under /sdcard/DCIM/Trip, so the album result "/local/image/77"
		// must resolve through the media store to that photo's folder and not to the bucket 12
		// folder.
		media.add("/sdcard/Home/h.jpg", 12);
		media.add("/sdcard/DCIM/Trip/a.jpg", 77);
		LiveSettings settings = open();
		tap(settings, PHOTOS, 2);
		Intent picker = shadowOf(settings).getNextStartedActivity();
		assertTrue(picker.getBooleanExtra("album-mode", false));

		Intent result = new Intent().putExtra("album-name", "Trip").putExtra("album-path", "/local/image/77");
		shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, result);

		ArrayList<AlbumPath> stored = LiveSettings.getSelectAlbum(context);
		assertEquals(1, stored.size());
		assertEquals("/sdcard/DCIM/Trip", stored.get(0).mFolderPath);
		assertEquals(2, LiveSettings.getSelectPhotoAlbum(context));
		assertEquals("Trip", LiveSettings.getSelectAlbumName(context));
	}

	@Test
	public void aboutShowsTheTitle() {
		LiveSettings settings = open();
		tap(settings, ABOUT, -1);

		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals(context.getString(R.string.tabMode), shadowOf(about).getTitle());
		// Title and text start are compared with app string resources, so the test follows changes
		// to those strings.
		TextView text = about.findViewById(R.id.WalletFragmentDefaultDetailsTextAppearance);
		assertTrue(text.getText().toString().startsWith(context.getString(R.string.showTitle)));
	}

	@Test
	public void selectedAlbumRoundTrips() {
		assertNull(LiveSettings.getSelectAlbum(context));
		// A folder entry and a photo entry stored together come back with each field in place;
		// storing null clears the album.
		LiveSettings.setSelectAlbum(context, "Two", new ArrayList<AlbumPath>(Arrays.asList(
				new AlbumPath("/sdcard/A", null), new AlbumPath(null, "/sdcard/B/b.jpg"))));

		ArrayList<AlbumPath> stored = LiveSettings.getSelectAlbum(context);
		assertEquals("/sdcard/A", stored.get(0).mFolderPath);
		assertEquals("/sdcard/B/b.jpg", stored.get(1).mPhotoPath);
		assertEquals("Two", LiveSettings.getSelectAlbumName(context));

		LiveSettings.setSelectAlbum(context, null, null);
		assertNull(LiveSettings.getSelectAlbum(context));
	}
}
