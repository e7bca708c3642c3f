/*
 * Provides Java bindings for the RenderScript "live" script that draws the wallpaper. Each set_
 * method keeps a Java-side copy of a script global and pushes the value into the script slot with
 * the same index. Each invoke_ method packs its arguments into a FieldPacker and calls the script
 * function with that index. The constructor loads the script from a resource and prepares the
 * Element types used by its globals, including the Photo struct built by ScriptField_Photo.
 */
package com.callatro.wallpaperwhatsapp.live;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.Font;
import android.renderscript.ProgramFragment;
import android.renderscript.ProgramStore;
import android.renderscript.ProgramVertex;
import android.renderscript.RenderScript;
import android.renderscript.Sampler;
import android.renderscript.ScriptC;

public class ScriptC_live extends ScriptC {
    // Accessors for exported data
    private Sampler gLinearClamp;
    private ProgramFragment gProgFragmentTexture;
    private ProgramFragment gProgFragmentColor;
    private ProgramStore gProgramStoreBlendAlpha;
    private ProgramVertex gProgramVertex;
    private Font gFontTahoma;
    private Allocation gTextureLoading;
    private boolean gDebug;
    private boolean gDebugFramerate;
    private boolean gDebugFace;
    private int gTimeFade;
    private int gPhotoNum;
    private int gEffectType;
    private boolean gLoading;
    private float gXOffset;

    // Exported set_ functions
    public void set_gLinearClamp(Sampler v) {
        gLinearClamp = v;
        // setVar slot indices must equal the script's own numbering of its exported globals. These
        // indices are not consecutive, so a new global needs its index taken from the script, not
        // counted from this list.
        setVar(0, v);
    }

    public void set_gProgFragmentTexture(ProgramFragment v) {
        gProgFragmentTexture = v;
        setVar(1, v);
    }

    public void set_gProgFragmentColor(ProgramFragment v) {
        gProgFragmentColor = v;
        setVar(2, v);
    }

    public void set_gProgramStoreBlendAlpha(ProgramStore v) {
        gProgramStoreBlendAlpha = v;
        setVar(3, v);
    }

    public void set_gProgramVertex(ProgramVertex v) {
        gProgramVertex = v;
        setVar(4, v);
    }

    public void set_gFontTahoma(Font v) {
        gFontTahoma = v;
        setVar(5, v);
    }

    public void set_gTextureLoading(Allocation v) {
        gTextureLoading = v;
        setVar(6, v);
    }

    public void set_gDebug(boolean v) {
        gDebug = v;
        setVar(7, v);
    }

    public void set_gDebugFramerate(boolean v) {
        gDebugFramerate = v;
        setVar(8, v);
    }

    public void set_gDebugFace(boolean v) {
        gDebugFace = v;
        setVar(9, v);
    }

    public void set_gTimeFade(int v) {
        gTimeFade = v;
        // Indices jump from 9 to 13 here and from 15 to 19 below. Each setter keeps the index the
        // script assigned it.
        setVar(13, v);
    }

    public void set_gPhotoNum(int v) {
        gPhotoNum = v;
        setVar(14, v);
    }

    public void set_gEffectType(int v) {
        gEffectType = v;
        setVar(15, v);
    }

    public void set_gLoading(boolean v) {
        gLoading = v;
        setVar(19, v);
    }

    public void set_gXOffset(float v) {
        gXOffset = v;
        setVar(20, v);
    }

    // Exported function invokers
    public void invoke_resize(int width, int height) {
        // The packer size is the exact byte count of the arguments: two 4-byte ints give 8.
        FieldPacker resize_v = new FieldPacker(8);
        resize_v.addI32(width);
        resize_v.addI32(height);
        invoke(0, resize_v);
    }

    public void invoke_enableScroll(boolean enable) {
        // One byte for the single boolean argument.
        FieldPacker enableScroll_v = new FieldPacker(1);
        enableScroll_v.addBoolean(enable);
        invoke(1, enableScroll_v);
    }

    public void invoke_changeTexture(Allocation in, int width, int height, float faceX, float faceY) {
        // Of the 20 bytes, two ints and two floats take 16, leaving 4 for the allocation.
        FieldPacker changeTexture_v = new FieldPacker(20);
        changeTexture_v.addObj(in);
        changeTexture_v.addI32(width);
        changeTexture_v.addI32(height);
        changeTexture_v.addF32(faceX);
        changeTexture_v.addF32(faceY);
        invoke(2, changeTexture_v);
    }

    public void invoke_releaseTexture() {
        // The function takes no arguments, so it is invoked by index alone with no FieldPacker.
        invoke(3);
    }

    /**
     * The id names the compiled script resource that super loads for this context.
     */
    public ScriptC_live(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        samplerElement = Element.SAMPLER(rs);
        programFragmentElement = Element.PROGRAM_FRAGMENT(rs);
        programStoreElement = Element.PROGRAM_STORE(rs);
        programVertexElement = Element.PROGRAM_VERTEX(rs);
        fontElement = Element.FONT(rs);
        allocationElement = Element.ALLOCATION(rs);
        booleanElement = Element.BOOLEAN(rs);
        i32Element = Element.I32(rs);
        f32Element = Element.F32(rs);
        // Uses the struct layout from ScriptField_Photo, so the two must describe the same Photo
        // fields.
        photoElement = ScriptField_Photo.createElement(rs);
        // These counters start at 0 with a maximum of 100; nothing in this class changes them
        // afterwards.
        frameCtr = 0;
        frameCtrMax = 100;
    }

    private Element samplerElement;
    private Element programFragmentElement;
    private Element programStoreElement;
    private Element programVertexElement;
    private Element fontElement;
    private Element allocationElement;
    private Element booleanElement;
    private Element i32Element;
    private Element f32Element;
    private Element photoElement;
    private int frameCtr;
    private int frameCtrMax;
}
