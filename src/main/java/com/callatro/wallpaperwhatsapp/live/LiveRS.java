/*
 * Drives a RenderScript photo slideshow. init creates the script, builds the fragment, vertex,
 * store, sampler and font objects and hands each one to the script, then loads the photo list and
 * settings and binds the script as root. A caller cycles photos in this order: isLoadNextPhoto,
 * setNextPhotoIndex, loadBitmap, loadTextures, with isChangeTexture deciding when a switch is due.
 * Photos come from one of two shuffled lists, chosen by mIsDefaultResource: drawable IDs named in
 * a string array, or file paths gathered from the configured albums through MediaStore. The three
 * indices, mPhotoNum, the flags and the start time make up the state these methods share.
 */
package com.callatro.wallpaperwhatsapp.live;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Font;
import android.renderscript.Matrix4f;
import android.renderscript.ProgramFragment;
import android.renderscript.ProgramFragmentFixedFunction;
import android.renderscript.ProgramStore;
import android.renderscript.ProgramVertex;
import android.renderscript.ProgramVertexFixedFunction;
import android.renderscript.RenderScriptGL;
import android.renderscript.Sampler;
import android.util.Log;

import com.callatro.wallpaperwhatsapp.R;
import com.callatro.wallpaperwhatsapp.live.utils.AlbumPath;
import com.callatro.wallpaperwhatsapp.live.utils.MyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveRS {

    public static String TAG = "LiveRS";
    private static final boolean DEBUGV = LiveWallpaper.DEBUGV;
    private static final boolean DEBUG_RENDER = DEBUGV;

    // system
    public boolean mIsPreview = false;
    public boolean mEnableScroll = false;
    public boolean mIsDefaultResource = false;

    // photo
    private long mStartTime;

    /**
     * This is the size of whichever list is active: mDefaultPhotoList when mIsDefaultResource is
     * true, otherwise mPhotosPathList.
     */
    public int mPhotoNum = 0;
    public ArrayList<String> mPhotosPathList = new ArrayList<String>();
    public ArrayList<Integer> mDefaultPhotoList = new ArrayList<Integer>();
    /**
     * When set, the next isChangeTexture call returns true whatever the timer says, and that call
     * clears the flag.
     */
    public boolean mChangeTexture = false;
    /**
     * This becomes true after the first texture upload since the last loadPhotos. For a single
     * photo it stops any reload.
     */
    public boolean mIsLoadTexture = false;

    /**
     * -1 means no next photo is pending. loadTextures moves a pending index into
     * mCurrentPhotoIndex and resets this one.
     */
    public int mNextPhotoIndex = -1;
    public int mCurrentPhotoIndex = -1;
    public int mPreviousPhotoIndex = -1;

    // RS
    private RenderScriptGL mRS;
    private Resources mRes;
    private final Context mContext;
    private ScriptC_live mScript;
    private ProgramFragment mProgFragmentTexture;
    private ProgramFragment mProgFragmentColor;
    private ProgramVertex mProgramVertex;

    private ProgramStore mProgramStoreBlendAlpha;
    private Font mFontTahoma;
    private Sampler mLinearClamp;

    // constructor
    public LiveRS(Context context) {
        mContext = context;
    }

    public void init(int previewDpi, RenderScriptGL rs, Resources res, int width, int height) {
        mRS = rs;
        mRes = res;
        // The script must exist before the init helpers run, because each helper passes its object
        // to it through a setter.
        mScript = new ScriptC_live(mRS, mRes, R.raw.live);
        mScript.set_gDebug(DEBUG_RENDER);
        mScript.set_gDebugFramerate(ConfigLoader.getInstance().mTestShowFramerate);
        mScript.set_gDebugFace(ConfigLoader.getInstance().mTestShowFace);

        initProgramStore();
        initSampler();
        initProgramFragment();
        initProgramVertex();

        initText();

        // Load photos
        loadPhotos();
        loadSettings();
        mRS.bindRootScript(mScript);

        // This makes the first isChangeTexture call return true right away, so a photo is shown
        // without waiting for the timer.
        mChangeTexture = true;
    }

    public void start() {
        mRS.bindRootScript(mScript);
    }

    public void stop() {
        mRS.bindRootScript(null);
    }

    public void resize(int width, int height) {
        mScript.invoke_resize(width, height);
    }

    private void initProgramFragment() {
        ProgramFragmentFixedFunction.Builder pfBuilder = new ProgramFragmentFixedFunction.Builder(
                mRS);
        // REPLACE outputs the texel colour unchanged, read as RGB from texture slot 0.
        pfBuilder.setTexture(ProgramFragmentFixedFunction.Builder.EnvMode.REPLACE,
                ProgramFragmentFixedFunction.Builder.Format.RGB, 0);
        mProgFragmentTexture = pfBuilder.create();
        mScript.set_gProgFragmentTexture(mProgFragmentTexture);

        ProgramFragmentFixedFunction.Builder colBuilder = new ProgramFragmentFixedFunction.Builder(
                mRS);
        colBuilder.setVaryingColor(false);
        mProgFragmentColor = colBuilder.create();
        mScript.set_gProgFragmentColor(mProgFragmentColor);
    }

    private void initProgramStore() {
        // simple blend mode that makes alpha work
        mProgramStoreBlendAlpha = ProgramStore.BLEND_ALPHA_DEPTH_NONE(mRS);

        mScript.set_gProgramStoreBlendAlpha(mProgramStoreBlendAlpha);
    }

    private void initProgramVertex() {
        // Initialize the stub for a ProgramVertexFixedFunction
        ProgramVertexFixedFunction.Builder pvb = new ProgramVertexFixedFunction.Builder(mRS);
        mProgramVertex = pvb.create();

        ProgramVertexFixedFunction.Constants pva = new ProgramVertexFixedFunction.Constants(mRS);
        ((ProgramVertexFixedFunction) mProgramVertex).bindConstants(pva);
        Matrix4f proj = new Matrix4f();
        proj.loadProjectionNormalized(1, 1);
        pva.setProjection(proj);

        mScript.set_gProgramVertex(mProgramVertex);
    }

    private void initSampler() {
        mLinearClamp = Sampler.CLAMP_LINEAR(mRS);
        mScript.set_gLinearClamp(mLinearClamp);
    }

    private void initText() {
        mFontTahoma = Font.create(mRS, mRes, "tahoma", Font.Style.ITALIC, 16);
        mScript.set_gFontTahoma(mFontTahoma);

        final Allocation textureLoading = Allocation.createFromBitmapResource(mRS, mRes,
                R.drawable.progressbar);
        mScript.set_gTextureLoading(textureLoading);
        textureLoading.destroy();
    }

    private void setStartTime() {
        mStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Returns milliseconds since setStartTime, which loadTextures calls after each upload.
     */
    public long getElapseTime() {
        return (SystemClock.elapsedRealtime() - mStartTime);
    }

    // screen one-time changed
    public void setChangeTexture() {
        mChangeTexture = true;
        // This also tells the script to show its loading state until a new texture arrives.
        mScript.set_gLoading(true);
    }

    public void releaseTexture() {
        mScript.invoke_releaseTexture();
    }

    public void setOffset(float offx, float offy, int xPixels, int yPixels) {
        if (mEnableScroll && !mIsPreview) {
            // Launcher offsets run from 0 to 1, so subtracting 0.5 centres them on zero. For
            // example, 0.75 becomes 0.25. Offsets are ignored in preview or when scrolling is off,
            // and the pixel and y arguments are not used.
            mScript.set_gXOffset(offx - 0.5f);
        }
    }

    /*****************************************************************
     *
     * About photo load
     *
     ******************************************************************/
    public void setNextPhotoIndex() {
        // The index wraps around the list. With 5 photos and current index 4 the next index is 0,
        // and from the initial -1 it is 0. mPhotoNum must be nonzero.
        mNextPhotoIndex = (mCurrentPhotoIndex + 1) % mPhotoNum;
    }

    // whether can start loading next photo
    public boolean isLoadNextPhoto() {

        // One photo is loaded only once, since after its upload mIsLoadTexture stays true. With
        // several photos, the next one may load when nothing is pending and either no texture has
        // loaded yet or the current one has shown for at least 3000 ms.
        if (mPhotoNum == 1) {
            // user select one photo
            if (!mIsLoadTexture && mNextPhotoIndex == -1) {
                return true;
            } else {
                return false;
            }
        } else if (mPhotoNum > 1) {
            if (mNextPhotoIndex == -1 && (!mIsLoadTexture || getElapseTime() >= 3000)) {
                return true;
            } else {
                // loading next photo, or have loaded the next photo.
                return false;
            }
        } else {
            return false;
        }
    }

    // time for change texture
    public boolean isChangeTexture() {
        if (mPhotoNum == 0) {
            return false;
        }

        // Effect types 0 and 1 switch every 10 s and preview switches every 6 s. Any other effect
        // uses the configured interval, for example 1,800,000 ms by default.
        int timeout = 10000;
        if (mIsPreview) {
            // for preview, just switch time interval
            timeout = 6000;
        } else if (ConfigLoader.getInstance().mEffectType != 0
                && ConfigLoader.getInstance().mEffectType != 1) {
            timeout = ConfigLoader.getInstance().mTimeInterval;
        }

        if (getElapseTime() > timeout || mChangeTexture) {
            // The forced flag is consumed here, so it triggers exactly one change.
            mChangeTexture = false;
            if (DEBUGV)
                Log.d(TAG, "doChangeTexture(): mNextPhotoIndex = " + mNextPhotoIndex);
            return true;
        } else {
            return false;
        }
    }

    // load next photo, for load thread
    public Bitmap loadBitmap(boolean isFindFace, PointF face) {
        Bitmap bitmap = null;
        // This returns null unless setNextPhotoIndex has announced a pending photo. The value is
        // then recomputed from the current index, so the earlier value only acts as a gate.
        if (mNextPhotoIndex < 0) {
            return null;
        }

        // load bitmap
        mNextPhotoIndex = (mCurrentPhotoIndex + 1) % mPhotoNum;

        if (!mIsDefaultResource) {
            // photo from photo list
            boolean loadsuccess = false;
            String imagePath = "";
            // Each failed path is removed and the count is pushed to the script before the next
            // index is recomputed. Example: with paths [a,b,c,d,e] and current index 2, if d fails
            // the list becomes [a,b,c,e] and (2+1)%4 = 3 selects e.
            while (!loadsuccess) {
                imagePath = mPhotosPathList.get(mNextPhotoIndex);

                bitmap = MyUtils.loadBitmap(imagePath, true);

                if (bitmap != null) {
                    loadsuccess = true;
                    if (isFindFace) {
                        MyUtils.getFace(bitmap, face);
                    }
                } else {
                    if (DEBUGV)
                        Log.e(TAG, "loadBitmap(): load bitmap fail: " + " index = "
                                + mNextPhotoIndex + "  mPhotoNum = " + mPhotoNum + "  path ="
                                + mPhotosPathList.get(mNextPhotoIndex));
                    mPhotosPathList.remove(mNextPhotoIndex);
                    mPhotoNum = mPhotosPathList.size();
                    mScript.set_gPhotoNum(mPhotoNum);

                    // When every path has failed, the code switches to the default photos but
                    // returns null. Because the next index is -1 and mIsLoadTexture is false,
                    // isLoadNextPhoto asks again, and the next loadBitmap takes the
                    // default-resource branch.
                    if (mPhotoNum <= 0) {
                        // have no photo to show, use default photo
                        loadDefaultPhotos();
                        mScript.set_gPhotoNum(mPhotoNum);
                        mNextPhotoIndex = -1;
                        mIsLoadTexture = false;
                        loadsuccess = true;
                    } else {
                        setNextPhotoIndex();
                    }
                }
            }
        } else {
            // For built-in photos the index goes straight into mDefaultPhotoList with no failure
            // handling.
            int photoId = mDefaultPhotoList.get(mNextPhotoIndex);
            bitmap = MyUtils.loadBitmap(mContext, photoId, true);
        }

        return bitmap;
    }

    /**
     * The bitmap must be non-null, and it is recycled at the end, so the caller must not use it
     * afterwards. The upload promotes the pending index, clears it, and restarts the timer that
     * both isChangeTexture and isLoadNextPhoto measure from.
     */
    public void loadTextures(Bitmap bitmap, float faceX, float faceY) {
        // image effect need one image
        Allocation image = Allocation.createFromBitmap(mRS, bitmap);
        mScript.invoke_changeTexture(image, bitmap.getWidth(), bitmap.getHeight(), faceX, faceY);
        image.destroy();

        // update text show index
        mCurrentPhotoIndex = mNextPhotoIndex;
        mNextPhotoIndex = -1;
        mIsLoadTexture = true;
        setStartTime();
        bitmap.recycle();
        if (DEBUGV)
            Log.d(TAG, "loadTextures(): texture = " + mCurrentPhotoIndex);
    }

    public void loadSettings() {
        mEnableScroll = ConfigLoader.getInstance().mEnableScroll;
        // This sets the script's fade duration to 3000 ms.
        mScript.set_gTimeFade(3000);
        mScript.set_gEffectType(ConfigLoader.getInstance().mEffectType);
        mScript.invoke_enableScroll(ConfigLoader.getInstance().mEnableScroll);
    }

    public void loadPhotos() {

        // Album selection 0 uses the built-in photos. Otherwise album paths are gathered, falling
        // back to the built-in photos when none are found. A forced change is requested on that
        // fallback, or when the source switches between the two kinds.
        if (ConfigLoader.getInstance().isDefaultPhotos()) {
            loadDefaultPhotos();
        } else {
            boolean oldIsDefault = mIsDefaultResource;
            loadPhotoPath();
            if (mPhotoNum == 0) {
                // album don't have photo, use default photo
                loadDefaultPhotos();
                mChangeTexture = true;
            } else if (oldIsDefault != mIsDefaultResource) {
                mChangeTexture = true;
            }
        }

        // Any pending load is dropped, so the cycle restarts from the new list, and the script
        // gets the new count.
        mIsLoadTexture = false;
        mNextPhotoIndex = -1;
        mScript.set_gPhotoNum(mPhotoNum);
    }

    private void loadDefaultPhotos() {
        mDefaultPhotoList.clear();

        final Resources resources = mContext.getResources();
        final String packageName = mContext.getPackageName();

        String[] uriPhotos = resources.getStringArray(R.array.pref_photos_entryvalues);
        for (String p : uriPhotos) {
            // Each string is looked up as a drawable name in this package. Names with no matching
            // resource give 0 and are skipped.
            int photoId = resources.getIdentifier(p, "drawable", packageName);
            if (photoId != 0) {
                mDefaultPhotoList.add(photoId);
            }
        }

        // shuffle photoId list
        Collections.shuffle(mDefaultPhotoList);
        mPhotoNum = mDefaultPhotoList.size();
        mIsDefaultResource = true;

        if (DEBUGV)
            Log.d(TAG, "loadDefaultPhotos(): Default Photos: mPhotoNum = " + mPhotoNum);
    }

    private void loadPhotoPath() {
        mPhotosPathList.clear();

        // An entry with a folder path is expanded through MediaStore, and this takes priority over
        // a single photo path. A single path is added unless it ends in .gif or .wbmp.
        for (AlbumPath path : ConfigLoader.getInstance().mAlbumPath) {
            if (path.mFolderPath != null) {
                mPhotosPathList.addAll(queryPhotosToSlide(path.mFolderPath));
            } else if (path.mPhotoPath != null) {
                if (!path.mPhotoPath.endsWith(".gif") && !path.mPhotoPath.endsWith(".wbmp")) {
                    mPhotosPathList.add(path.mPhotoPath);
                }
            }
        }

        Collections.shuffle(mPhotosPathList);
        mPhotoNum = mPhotosPathList.size();
        mIsDefaultResource = false;

        if (DEBUGV)
            Log.d(TAG, "loadPhotoPath(): Path Photos: mPhotoNum = " + mPhotoNum);
    }

    private List<String> queryPhotosToSlide(String folderPath) {
        if (DEBUGV)
            Log.d(TAG, "queryPhotosToSlide(): folderPath = " + folderPath);

        List<String> photosList = new ArrayList<String>();
        // query all images whose path contains the folder
        final String selection = MediaStore.Images.Media.DATA + " LIKE ?";
        final String[] selectionArgs = {
                "%" + folderPath + "%"
        };
        final String[] projection = {
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA
        };

        final Cursor c = mContext.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, null);
        try {
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    // Column 1 is DATA, the file path, per the projection.
                    String imagePath = c.getString(1);

                    // remove sub folder
                    String subPath = imagePath.substring(folderPath.length() + 1);
                    if (!subPath.contains("/")) {
                        // not support GIF decode now. so ignore these images
                        if (imagePath.endsWith(".gif") || imagePath.endsWith(".wbmp")) {
                            if (DEBUGV)
                                Log.d(TAG, "Not support file type: " + imagePath);
                        } else {
                            photosList.add(imagePath);
                        }
                    }
                    c.moveToNext();
                }
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading a row throws.
            if (c != null) {
                c.close();
            }
        }

        return photosList;
    }
}
