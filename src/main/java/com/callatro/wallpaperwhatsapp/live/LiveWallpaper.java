/*
 * Runs a live wallpaper whose engine draws photos through LiveRS on a RenderScriptGL context and
 * swaps them over time. The engine creates the RenderScriptGL context when the surface is created,
 * builds LiveRS on the first surface change, and tears both down through destroyRenderer. While
 * the wallpaper is visible, a runnable on mHandler reschedules itself each second. It starts a
 * PhotoLoader AsyncTask when LiveRS wants the next photo, and binds the decoded bitmap once LiveRS
 * asks for a texture change. Screen-on broadcasts, MediaStore image changes (debounced on a
 * background HandlerThread) and preference changes feed further requests into LiveRS.
 */
package com.callatro.wallpaperwhatsapp.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.renderscript.RenderScript;
import android.renderscript.RenderScriptGL;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

public class LiveWallpaper extends WallpaperService {

    /**
     * True only when the ro.debuggable system property reads 1. It gates every debug log in this
     * class.
     */
    public static final boolean DEBUGV = SystemProperties.getInt("ro.debuggable", 0) == 1;
    public static final boolean DEBUG_PHOTO_LOADER = DEBUGV;

    /**
     * Each call returns a fresh engine with its own renderer, receivers and command thread.
     */
    public Engine onCreateEngine() {
        return new RenderScriptEngine();
    }

    private class RenderScriptEngine extends Engine
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        protected final Context mContext;

        private RenderScriptGL mRenderScript = null;
        private LiveRS mWallpaperRS = null;
        /**
         * Created while the engine is constructed, so it posts to that thread's looper. The
         * periodic tick and PhotoLoader results share this thread.
         */
        private Handler mHandler = new Handler();

        private int mDensityDPI;
        private PhotoLoader mLoader;
        private Bitmap mBitmap;
        /**
         * Set true only by PhotoLoader.onPostExecute while the surface is live. It means mBitmap
         * holds a decoded photo that has not been bound yet.
         */
        private boolean mIsLoadBitmap = false;
        private float mLoadedFaceX;
        private float mLoadedFaceY;
        private Handler mImageObserveHandler;
        /**
         * True from onSurfaceCreated until onSurfaceDestroyed. PhotoLoader discards its bitmap
         * when this is false.
         */
        private boolean mIsLive = false;

        /**
         * Runs on mHandler's looper and reposts itself every 1000 ms, so it keeps ticking until
         * onVisibilityChanged(false), onSurfaceDestroyed or onDestroy removes it. It dereferences
         * mWallpaperRS without a null check, which is why every teardown path removes it.
         */
        private final Runnable mPaintingThread = new Runnable() {
            @Override
            public void run() {
                if (mWallpaperRS.isLoadNextPhoto()) {
                    mWallpaperRS.setNextPhotoIndex();
                    // Cancelling an unfinished loader means AsyncTask will not run its
                    // onPostExecute, so an older photo cannot overwrite the one requested here.
                    if ((mLoader != null) && (mLoader.getStatus() != AsyncTask.Status.FINISHED)) {
                        mLoader.cancel(true);
                    }
                    mIsLoadBitmap = false;
                    if (mBitmap != null) {
                        mBitmap.recycle();
                        mBitmap = null;
                    }
                    mLoader = (PhotoLoader) new PhotoLoader().execute();
                }

                // A decoded bitmap waits across ticks until LiveRS reports it wants a texture
                // change. Only then is it uploaded and its memory recycled.
                if (mIsLoadBitmap && mWallpaperRS.isChangeTexture()) {
                    mIsLoadBitmap = false;
                    if (mBitmap != null) {
                        mWallpaperRS.loadTextures(mBitmap, mLoadedFaceX, mLoadedFaceY);
                        mBitmap.recycle();
                        mBitmap = null;
                        if (DEBUGV) Log.d("LiveWallpaper", "mPaintingThread - bind photo");
                    } else {
                        // Reached when the load produced no bitmap, for example when loadBitmap
                        // threw in doInBackground. The next photo index is set back to -1.
                        mWallpaperRS.mNextPhotoIndex = -1;
                        Log.e("LiveWallpaper", "mPaintingThread - mBitmap is null");
                    }
                }
                // Removing before posting keeps a single pending tick, even when
                // onVisibilityChanged calls run() directly while a delayed run is already queued.
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, 1000);
            }
        };

        /**
         * Watches the external images URI and its descendants. Each change only schedules command
         * 0, whose reload is debounced in addCommand.
         */
        private ContentObserver mImageObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                if (DEBUGV) Log.d("LiveWallpaper", "mImageObserver onChange is called");
                addCommand(0);
            }
        };

        /**
         * Registered in onCreate for ACTION_SCREEN_ON only, and unregistered in onDestroy.
         */
        private final BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only switches photo when a renderer exists, there is more than one photo and
                // getElapseTime() reports more than 3000.
                if (mWallpaperRS != null && mWallpaperRS.mPhotoNum > 1 && mWallpaperRS.getElapseTime() > 3000) {
                    mWallpaperRS.setChangeTexture();
                }
            }
        };

        /**
         * Loads config and settings into the ConfigLoader singleton before any engine callback, so
         * PhotoLoader's isDefaultPhotos check and LiveRS see them.
         */
        private RenderScriptEngine() {
            super();

            mContext = getApplicationContext();

            final ConfigLoader configLoader = ConfigLoader.getInstance();
            configLoader.loadConfig(mContext);
            configLoader.loadSettings(mContext);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            if (DEBUGV) Log.d("LiveWallpaper", "onCreate():" + this);

            setTouchEventsEnabled(true);

            surfaceHolder.setSizeFromLayout();
            // RGB_888 gives the wallpaper surface no alpha channel.
            surfaceHolder.setFormat(PixelFormat.RGB_888);

            final DisplayMetrics metrics = new DisplayMetrics();
            final WindowManager wm = (WindowManager) getApplication()
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            // Kept for LiveRS.init, which runs later in onSurfaceChanged.
            mDensityDPI = metrics.densityDpi;

            final IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            registerReceiver(mScreenOnReceiver, screenOnFilter);

            // Background-priority thread that runs photo reloads triggered by MediaStore changes,
            // away from mHandler's thread. onDestroy quits its looper.
            HandlerThread commandThread = new HandlerThread("LiveCmdThread",
                    Process.THREAD_PRIORITY_BACKGROUND);
            commandThread.start();
            mImageObserveHandler = new CommandHandler(commandThread.getLooper());
            final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            getContentResolver().registerContentObserver(IMAGE_URI, true, mImageObserver);

            PreferenceManager.getDefaultSharedPreferences(mContext)
                    .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (DEBUGV) Log.d("LiveWallpaper", "onDestroy():" + this);

            // The renderer goes first. The tick is then removed so it cannot run against the
            // now-null mWallpaperRS.
            destroyRenderer();
            mHandler.removeCallbacks(mPaintingThread);

            unregisterReceiver(mScreenOnReceiver);
            getContentResolver().unregisterContentObserver(mImageObserver);
            // Ends LiveCmdThread and drops any reload still waiting on it.
            mImageObserveHandler.getLooper().quit();

            PreferenceManager.getDefaultSharedPreferences(mContext)
                    .unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            if (DEBUGV) Log.d("LiveWallpaper", "onSurfaceCreated():" + this);

            RenderScriptGL.SurfaceConfig sc = new RenderScriptGL.SurfaceConfig();
            // Each surface gets its own RenderScriptGL context at LOW priority. destroyRenderer
            // releases it.
            mRenderScript = new RenderScriptGL(LiveWallpaper.this, sc);
            mRenderScript.setPriority(RenderScript.Priority.LOW);
            mIsLive = true;
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (DEBUGV) Log.d("LiveWallpaper", "onSurfaceDestroyed():" + this);

            // Any bitmap still waiting to be bound is recycled here because its texture target is
            // gone. mIsLive=false then makes in-flight loader results drop their bitmaps.
            destroyRenderer();
            mHandler.removeCallbacks(mPaintingThread);
            if (mIsLoadBitmap) {
                mIsLoadBitmap = false;
                if (mBitmap != null) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
            }

            mIsLive = false;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            // Before onSurfaceCreated the context is null and only LiveRS setup continues.
            if (mRenderScript != null) {
                mRenderScript.setSurface(holder, width, height);
            }

            // LiveRS is created once per renderer lifetime. After destroyRenderer nulls it, the
            // next surface change builds and starts a new one with the current density and size.
            if (mWallpaperRS == null) {
                mWallpaperRS = new LiveRS(mContext);
                mWallpaperRS.init(mDensityDPI, mRenderScript, getResources(), width, height);
                mWallpaperRS.mIsPreview = isPreview();
                mWallpaperRS.start();
            }

            // Runs on every surface change, including the first, after init.
            mWallpaperRS.resize(width, height);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            if (mWallpaperRS != null) {
                if (visible) {
                    // A photo count of 0 (for example after an empty album) triggers a reload each
                    // time the wallpaper becomes visible.
                    if (mWallpaperRS.mPhotoNum == 0) {
                        mWallpaperRS.loadPhotos();
                    }
                    mWallpaperRS.start();
                    // Runs one tick immediately instead of waiting a second; that tick also
                    // schedules the following ones.
                    mPaintingThread.run();
                } else {
                    mHandler.removeCallbacks(mPaintingThread);
                    mWallpaperRS.stop();
                }
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                float xOffsetStep, float yOffsetStep,
                int xPixelOffset, int yPixelOffset) {
            if (mWallpaperRS != null) {
                // Offsets arriving before the first surface change are dropped; later ones are
                // forwarded unchanged.
                mWallpaperRS.setOffset(xOffset, yOffset, xPixelOffset, yPixelOffset);
            }
        }

        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (DEBUGV) Log.d("LiveWallpaper", "onSharedPreferenceChanged: key = " + key);

            // These two keys return before even reloading ConfigLoader settings. Only album-path
            // triggers a photo reload.
            if (key.equals("album-name") || key.equals("select_photo_album")) return;

            final ConfigLoader configLoader = ConfigLoader.getInstance();
            configLoader.loadSettings(mContext);
            // Without a renderer the next LiveRS.init reads the new settings and photos.
            if (mWallpaperRS == null) return;

            // Changing the album drops any bitmap decoded from the old album, requests a texture
            // change, releases the current texture and reloads the photo list.
            if (key.equals("album-path")) {
                if (mIsLoadBitmap) {
                    mIsLoadBitmap = false;
                    if (mBitmap != null) {
                        mBitmap.recycle();
                        mBitmap = null;
                    }
                }
                mWallpaperRS.setChangeTexture();
                mWallpaperRS.releaseTexture();
                mWallpaperRS.loadPhotos();
            } else if (key.equals("effect_type")) {
                mWallpaperRS.setChangeTexture();
                mWallpaperRS.loadSettings();
            } else {
                mWallpaperRS.loadSettings();
            }
        }

        /**
         * Stops LiveRS before destroying the context it draws with, and detaches the surface
         * before destroy. Nulling both fields makes a second call a no-op.
         */
        public void destroyRenderer() {
            if (mWallpaperRS != null) {
                mWallpaperRS.stop();
                mWallpaperRS = null;
            }
            if (mRenderScript != null) {
                mRenderScript.setSurface(null, 0, 0);
                mRenderScript.destroy();
                mRenderScript = null;
            }
        }

        /**
         * doInBackground runs on an AsyncTask worker thread and onPostExecute on the thread that
         * called execute, which here is mHandler's.
         */
        private class PhotoLoader extends AsyncTask<Void, Void, Reply> {
            @Override
            protected Reply doInBackground(Void... args) {
                if (DEBUG_PHOTO_LOADER) Log.d("LiveWallpaper",
                        "PhotoLoader - doInBackground(): Start to load photo");
                // Face positions are searched for only when the user's photos are used rather than
                // the default set.
                final boolean isFindFace = !ConfigLoader.getInstance().isDefaultPhotos();
                final PointF face = new PointF();

                Reply reply = new Reply();
                try {
                    reply.bitmap = mWallpaperRS.loadBitmap(isFindFace, face);
                    reply.faceX = face.x;
                    reply.faceY = face.y;
                } catch (Exception e) {
                    Log.e("LiveWallpaper", "PhotoLoader - doInBackground(): Fail to load bitmap");
                }
                return reply;
            }

            @Override
            protected void onPostExecute(Reply reply) {
                if (reply != null) {
                    if (DEBUG_PHOTO_LOADER) Log.d("LiveWallpaper",
                            "PhotoLoader - onPostExecute(): mIsLive = " + mIsLive);

                    mBitmap = reply.bitmap;

                    // When the surface died during decoding, the bitmap is recycled at once
                    // instead of waiting for a renderer that no longer exists.
                    if (mIsLive) {
                        mIsLoadBitmap = true;
                        mLoadedFaceX = reply.faceX;
                        mLoadedFaceY = reply.faceY;
                    } else {
                        if (mBitmap != null) {
                            mBitmap.recycle();
                            mBitmap = null;
                        }
                        mIsLoadBitmap = false;
                        if (DEBUG_PHOTO_LOADER) Log.d("LiveWallpaper",
                                "PhotoLoader - onPostExecute(): not load texture");
                    }
                }
            }
        }

        /**
         * Carries the decoded bitmap and face point from the worker thread to onPostExecute.
         */
        private class Reply {
            public Bitmap bitmap;
            public float faceX;
            public float faceY;
        }

        /**
         * Removing pending messages of the same code before posting debounces bursts. For example,
         * changes at 0 s, 2 s and 4 s produce a single reload at 9 s, 5000 ms after the last one.
         * Codes other than 0 post nothing.
         */
        private void addCommand(int cmd) {
            if (DEBUGV) Log.w("LiveWallpaper", "addCommand, cmd:" + cmd);

            mImageObserveHandler.removeMessages(cmd);

            final Message msg = Message.obtain();
            msg.what = cmd;

            final int DELAY_TIME = 5000;
            switch (cmd) {
            case 0:
                mImageObserveHandler.sendMessageDelayed(msg, DELAY_TIME);
                break;
            }
        }

        /**
         * Handles commands on LiveCmdThread; code 0 reloads the photo list.
         */
        private class CommandHandler extends Handler {
            public CommandHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                int cmd = msg.what;
                if (DEBUGV) Log.w("LiveWallpaper", "handleMessage, what:" + cmd);

                switch (cmd) {
                case 0:
                    // Runs on LiveCmdThread; LiveRS may already be gone after the renderer was
                    // destroyed, so the field is read once.
                    final LiveRS wallpaperRS = mWallpaperRS;
                    if (wallpaperRS != null) {
                        wallpaperRS.loadPhotos();
                    }
                    break;
                }
            }
        }
    }
}
