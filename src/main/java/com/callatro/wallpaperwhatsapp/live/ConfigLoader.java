/*
 * Holds wallpaper configuration in one shared instance whose public fields other classes read
 * directly. loadConfig reads a resource default and two debug system properties. loadSettings then
 * reads user choices through LiveSettings. loadConfig should run first, because the scroll
 * decision in loadSettings uses sDefaultEnableScroll.
 */
package com.callatro.wallpaperwhatsapp.live;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;

import com.callatro.wallpaperwhatsapp.R;
import com.callatro.wallpaperwhatsapp.live.settings.LiveSettings;
import com.callatro.wallpaperwhatsapp.live.utils.AlbumPath;

import java.util.ArrayList;

public class ConfigLoader {

    static private ConfigLoader sConfigLoader = null;

    // default settings
    public static boolean sDefaultEnableScroll = true;
    /**
     * The slide interval in milliseconds: 30 × 60 × 1000 = 1,800,000, which is 30 minutes. It
     * applies until loadSettings overwrites it.
     */
    public int mTimeInterval = 30 * 60 * 1000;
    public boolean mEnableScroll = false;
    public int mEffectType = 2;
    public int mSelectPhotoAlbum = 0;
    public ArrayList<AlbumPath> mAlbumPath = new ArrayList<AlbumPath>();

    public boolean mTestShowFramerate = false;
    public boolean mTestShowFace  = false;

    /**
     * The instance is created on the first call and returned on every later call.
     */
    static public ConfigLoader getInstance() {
        if (sConfigLoader == null) {
            sConfigLoader = new ConfigLoader();
        }
        return sConfigLoader;
    }

    public void loadConfig(Context ctx) {
        Log.v("ConfigLoader", "density=" + ctx.getResources().getDisplayMetrics().density);
        Log.v("ConfigLoader", "dpi=" + ctx.getResources().getDisplayMetrics().densityDpi);

        // default config
        sDefaultEnableScroll = ctx.getResources().getBoolean(R.bool.enable_scroll);
        // Both debug flags fall back to false when the property is unset. LiveRS passes them to
        // the script in init.
        mTestShowFramerate = SystemProperties.getBoolean("debug.little.framerate", false);
        mTestShowFace = SystemProperties.getBoolean("debug.little.face", false);
    }

    public void loadSettings(Context ctx) {
        mEffectType = LiveSettings.getEffectType(ctx);
        mSelectPhotoAlbum = LiveSettings.getSelectPhotoAlbum(ctx);
        // This replaces the list reference instead of refilling the old list.
        mAlbumPath = LiveSettings.getSelectAlbum(ctx);
        mTimeInterval = LiveSettings.getTimeInterval(ctx);
        // scrolling is only possible with effect type 2
        mEnableScroll = (mEffectType == 2
                && sDefaultEnableScroll && LiveSettings.isEnableScroll(ctx));
    }

    /**
     * Album selection 0 means the built-in photos. LiveRS.loadPhotos branches on this result.
     */
    public boolean isDefaultPhotos() {
        return mSelectPhotoAlbum == 0;
    }
}
