/*
 * Shows the live wallpaper's settings screen and offers static helpers that read and write the
 * default SharedPreferences, so other code can query the effect type, interval, scrolling and
 * chosen album. Stored values fall back to ConfigLoader defaults. On creation the activity loads
 * the preference tree, registers itself as the change listener, and loads an interstitial ad.
 * Picking album option 1 or 2 launches an external picker. onActivityResult turns the picker's
 * answer into AlbumPath entries, which setSelectAlbum stores and getSelectAlbum reads back. Effect
 * type 2 enables the time interval and scroll preferences.
 */
package com.callatro.wallpaperwhatsapp.live.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.callatro.wallpaperwhatsapp.R;
import com.callatro.wallpaperwhatsapp.live.ConfigLoader;
import com.callatro.wallpaperwhatsapp.live.LiveWallpaper;
import com.callatro.wallpaperwhatsapp.live.utils.AlbumPath;
import com.callatro.wallpaperwhatsapp.live.utils.MyUtils;
import com.callatro.wallpaperwhatsapp3.GoogleAdListenerInter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;

public class LiveSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    /**
     * Mirrors the wallpaper's verbose flag and gates every Log.d call in this class.
     */
    private static final boolean DBG = LiveWallpaper.DEBUGV;
    private ListPreference mEffectTypePref;
    private ListPreference mTimeIntervalPref;
    private ListPreference mSelectPhotoAlbumPref;
    private CheckBoxPreference mEnableScrollPref;
    
    private String admobId;
    
    /**
     * The view argument is never read, so onCreate passes null; the loaded ad is handed to
     * GoogleAdListenerInter together with this activity.
     */
    public void showInterstitial(View view) {
	    // Create the interstitial.
	    final InterstitialAd interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

	    // Create ad request.
	    AdRequest adRequest = new AdRequest.Builder().build();

	    // Begin loading your interstitial.
	    interstitial.loadAd(adRequest);

	    // Set the ad listener to the interstitial
	    interstitial.setAdListener(new GoogleAdListenerInter(this,interstitial));
	}

    /**
     * Returns 0 when context is null; otherwise parses the stored "effect_type" string, using the
     * ConfigLoader default turned into a string because list preferences store strings.
     */
    public static int getEffectType(Context context) {
	int effect = 0;

	if (context != null) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	    if (prefs != null) {
		// A stored value that is not numeric makes Integer.valueOf throw NumberFormatException
		// here.
		effect = Integer.valueOf(prefs.getString("effect_type", String.valueOf(ConfigLoader.getInstance().mEffectType)));
	    }

	    if (DBG) {
		Log.d("LiveSettings", "getEffectType(): Effect Type=" + effect);
	    }
	}

	return effect;
    }

    /**
     * Same pattern as getEffectType: returns 0 for a null context, otherwise the parsed
     * "time_interval" string or the ConfigLoader default.
     */
    public static int getTimeInterval(Context context) {
	int interval = 0;

	if (context != null) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	    if (prefs != null) {
		interval = Integer.valueOf(prefs.getString("time_interval", String.valueOf(ConfigLoader.getInstance().mTimeInterval)));
	    }

	    if (DBG) {
		Log.d("LiveSettings", "getTimeInterval(): Time Interval=" + interval);
	    }
	}

	return interval;
    }

    /**
     * Returns true for a null context and false when no preferences object is returned; otherwise
     * it returns the stored "scroll" flag or the ConfigLoader default.
     */
    public static boolean isEnableScroll(Context context) {
	boolean isScroll = true;

	if (context != null) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	    if (prefs != null) {
		isScroll = prefs.getBoolean("scroll", ConfigLoader.getInstance().mEnableScroll);
	    } else {
		isScroll = false;
	    }

	    if (DBG) {
		Log.d("LiveSettings", "isEnableScroll():Enabile Scroll=" + isScroll);
	    }
	}

	return isScroll;
    }

    public static int getSelectPhotoAlbum(Context context) {
	int select = 0;

	if (context != null) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	    if (prefs != null) {
		select = Integer.valueOf(prefs.getString("select_photo_album", String.valueOf(ConfigLoader.getInstance().mSelectPhotoAlbum)));
	    }

	    if (DBG) {
		Log.d("LiveSettings", "getSelectPhotoAlbum(): Select=" + select);
	    }
	}

	return select;
    }

    /**
     * Returns null when the context is null or nothing was stored under "album-name"; there is no
     * ConfigLoader fallback here.
     */
    public static String getSelectAlbumName(Context context) {
    String albumName = null;
	if (context != null) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	    if (prefs != null) {
		albumName = prefs.getString("album-name", null);
	    }

	    if (DBG) {
		Log.d("LiveSettings", "getSelectAlbumName(): Album Name=" + albumName);
	    }
	}

	return albumName;
    }
    
    /**
     * The list is serialized with MyUtils into "album-path" and the name is stored beside it in
     * one apply(); if serialization throws IOException, neither key is written and only the error
     * is logged.
     */
    public static void setSelectAlbum(Context context, String albumName, ArrayList<AlbumPath> albums) {
	if (context != null) {
	    try {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("album-path", MyUtils.serialize(albums)).putString("album-name", albumName).apply();
	    } catch (IOException e) {
		Log.e("LiveSettings", e.getMessage());
	    }

	    if (DBG) {
		Log.d("LiveSettings", "setSelectAlbum(): Album= " + albums);
	    }
	}
    }

    /**
     * Reads back what setSelectAlbum stored; an IOException during deserialization is logged and
     * null is returned.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<AlbumPath> getSelectAlbum(Context context) {

	ArrayList<AlbumPath> albums = null;
	if (context != null) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	    if (prefs != null) {
		try {
		    albums = (ArrayList<AlbumPath>) MyUtils.deserialize(prefs.getString("album-path", null));
		} catch (IOException e) {
		    Log.e("LiveSettings", e.getMessage());
		}
	    }
	    if (DBG) {
		Log.d("LiveSettings", "getSelectAlbum(): Album=" + albums);
		if (albums != null) {
		    Log.d("LiveSettings", "getSelectAlbum(): Album size=" + albums.size());
		}
	    }
	}

	return albums;
    }      

    @Override
    public void onCreate(Bundle icicle) {
	super.onCreate(icicle);
	getActionBar().setDisplayShowHomeEnabled(false);

	addPreferencesFromResource(R.xml.live_settings);
	// Read before the preferences are wired up so the time interval can be enabled or disabled to
	// match the saved effect.
	int savedEffectType = getEffectType(this);

	mEffectTypePref = (ListPreference) findPreference("effect_type");
	mEffectTypePref.setOnPreferenceChangeListener(this);
	mSelectPhotoAlbumPref = (ListPreference) findPreference("select_photo_album");
	mSelectPhotoAlbumPref.setOnPreferenceChangeListener(this);
	mEnableScrollPref = (CheckBoxPreference) findPreference("scroll");
	findPreference("about").setOnPreferenceClickListener(new AboutClickListener(this));

	mTimeIntervalPref = (ListPreference) findPreference("time_interval");
	int savedTimeInterval = getTimeInterval(this);
	// Sets the value explicitly so the list shows the stored interval or the ConfigLoader default;
	// getEntry then gives its display text for the summary.
	mTimeIntervalPref.setValue(Integer.toString(savedTimeInterval));
	mTimeIntervalPref.setSummary(mTimeIntervalPref.getEntry());
	mTimeIntervalPref.setOnPreferenceChangeListener(this);
	
	// Only the time interval is synced here; setEnableScroll is not called on creation, so the
	// scroll checkbox is only enabled or disabled after an effect change.
	setEnableTimeInterval(savedEffectType);

	showInterstitial(null);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
	Dialog dialog = null;

	switch (id) {
	case 1:
	    View aboutview = View.inflate(this, R.layout.abc_action_bar_decor, null);
	    // The text is the title string, a space, then the installed version name.
	    StringBuilder aboutString = new StringBuilder(getString(R.string.showTitle)).append(" ");

	    try {
		PackageManager pm = getPackageManager();
		PackageInfo info = pm.getPackageInfo("com.callatro.wallpaperwhatsapp.live", PackageManager.GET_SIGNATURES);
		aboutString.append(info.versionName);
	    } catch (Exception e) {

	    }
	    TextView tv = aboutview.findViewById(R.id.WalletFragmentDefaultDetailsTextAppearance);
	    tv.setText(aboutString.toString());
	    dialog = new AlertDialog.Builder(this).setTitle(R.string.tabMode).setView(aboutview).setView(aboutview, 32, 8, 32, 8)
		    .setPositiveButton(android.R.string.ok, null).create();
	    break;

	default:
	    break;
	}
	return dialog;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
	if (preference.getKey().equals("effect_type")) {
	    mEffectTypePref.setValue((String) newValue);
	    mEffectTypePref.setSummary(mEffectTypePref.getEntry());

	    setEnableTimeInterval(Integer.parseInt((String) newValue));
	    // Effect type 2 enables both the interval and the scroll settings; any other value
	    // disables both.
	    setEnableScroll(Integer.parseInt((String) newValue));
	} else if (preference.getKey().equals("time_interval")) {
	    mTimeIntervalPref.setValue((String) newValue);
	    mTimeIntervalPref.setSummary(mTimeIntervalPref.getEntry());
	} else if (preference.getKey().equals("select_photo_album")) {
	    // Option 2 asks for a whole album, and the result comes back under request code 2.
	    if (2 == Integer.parseInt((String) newValue)) {
		// If the first picker component cannot be started, the exception sends control to a second
		// album-picker intent.
		try {
		    ComponentName comp = new ComponentName("com.asus.filemanager", "com.asus.filemanager.dialog.AlbumPicker");
		    Intent intent = new Intent();
		    intent.setComponent(comp);
		    intent.setAction("android.intent.action.View");
		    intent.putExtra("album-mode", true);
		    startActivityForResult(intent, 2);
		} catch (Exception e) {
		    Intent intent = new Intent("com.android.gallery3d.ACTION_PICK_ALBUM");
		    intent.setClassName("com.android.gallery3d", "com.android.gallery3d.app.AlbumPicker");
		    startActivityForResult(intent, 2);
		}

		return false;
	    } else if (1 == Integer.parseInt((String) newValue)) {
		try {
		    ComponentName comp = new ComponentName("com.asus.filemanager", "com.asus.filemanager.dialog.AlbumPicker");
		    Intent intent = new Intent();
		    intent.setComponent(comp);
		    intent.setAction("android.intent.action.View");
		    intent.putExtra("album-mode", false);
		    startActivityForResult(intent, 1);
		} catch (Exception e) {
		    Intent intent = new Intent("com.android.gallery3d.ACTION_GET_PHOTOS");
		    intent.setType("image/*");
		    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		    startActivityForResult(intent, 1);
		}

		return false;
	    } else {
		// Any other value, such as 0, resets the selection and clears the stored album name and
		// list.
		mSelectPhotoAlbumPref.setValue(Integer.toString(0));
		mSelectPhotoAlbumPref.setSummary(mSelectPhotoAlbumPref.getEntry());
		LiveSettings.setSelectAlbum(this, null, null);
	    }
	}
	return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	switch (requestCode) {
	case 1:
	    // A null data intent, as when the picker is cancelled, leaves the previous selection
	    // untouched.
	    if (data != null) {
		String albumName = data.getStringExtra("album-name");
		ArrayList<String> photos = data.getStringArrayListExtra("android.intent.extra.STREAM");
		ArrayList<AlbumPath> photosPath = new ArrayList<AlbumPath>();
		if (photos != null) {
		    for (String selectedPhoto : photos) {
			// Each chosen photo becomes an AlbumPath with no folder and only a file path.
			photosPath.add(new AlbumPath(null, selectedPhoto));
		    }
		}
		if (!photosPath.isEmpty()) {
		    String photo = photosPath.get(0).mPhotoPath;
		    // The folder is derived from the first photo, for example "/sdcard/Pics/a.jpg" gives
		    // "/sdcard/Pics"; it is only used for logging.
		    String folderPath = photo.substring(0, photo.lastIndexOf("/"));
		    if (DBG) {
			Log.d("LiveSettings", "onActivityResult(): albumName = " + albumName);
			Log.d("LiveSettings", "onActivityResult(): folder path: " + folderPath);
		    }

		    // Sets the value to 1 here, because onPreferenceChange returned false and did not
		    // persist it.
		    mSelectPhotoAlbumPref.setValue(Integer.toString(1));
		    mSelectPhotoAlbumPref.setSummary(albumName);
		    LiveSettings.setSelectAlbum(this, albumName, photosPath);
		}
	    }
	    break;

	case 2:
	    if (data != null) {
		String albumName = data.getStringExtra("album-name");
		String albumPath = data.getStringExtra("album-path");
		if (DBG) {
		    Log.d("LiveSettings", "onActivityResult(): albumName = " + albumName);
		    Log.d("LiveSettings", "onActivityResult(): folder path: " + albumPath);
		}
		if (albumPath != null) {
		    // A path such as "/local/image/12345" is reduced to "12345", the part after the
		    // marker, which is then matched against bucket_id.
		    if (albumPath.contains("/local/image/")) {
			albumPath = albumPath.split("/local/image/")[1];
		    }

		    Uri media_uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		    // Only the file path column is fetched; the first image found in the bucket is used to
		    // locate the album's folder on disk.
		    Cursor cur = getContentResolver().query(media_uri, new String[] { MediaStore.Images.Media.DATA }, "bucket_id=?",
			    new String[] { albumPath }, null);
		    if (cur != null && cur.moveToFirst()) {
			try {
			    String photo = cur.getString(0);
			    if (photo != null) {
				String folderPath = photo.substring(0, photo.lastIndexOf("/"));
				ArrayList<AlbumPath> photosPath = new ArrayList<AlbumPath>();
				// An album is stored as a single AlbumPath holding only its folder path, unlike
				// the per-photo entries of request code 1.
				photosPath.add(new AlbumPath(folderPath, null));
				mSelectPhotoAlbumPref.setValue(Integer.toString(2));
				mSelectPhotoAlbumPref.setSummary(albumName);
				LiveSettings.setSelectAlbum(this, albumName, photosPath);
			    }
			} finally {
			    if (cur != null) {
				cur.close();
			    }
			}
		    } else if (cur != null) {
			cur.close();
		    }

		}
	    }
	    break;
	}
    }

    /**
     * Only effect type 2 uses a time interval, so the interval list is enabled for that value
     * alone.
     */
    private void setEnableTimeInterval(int savedEffectType) {
	mTimeIntervalPref.setEnabled(savedEffectType == 2);
    }

    private void setEnableScroll(int savedEffectType) {
	mEnableScrollPref.setEnabled(savedEffectType == 2);
    }
}
