/*
 * Describes the RenderScript Photo struct as an Element so Java code can create and read Photo
 * data in the script's memory layout. createElement adds fields in declaration order with the
 * script's field names and types. Order, types and padding must match the script struct exactly,
 * or values land at the wrong offsets.
 */
package com.callatro.wallpaperwhatsapp.live;

import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Script;

import java.lang.ref.WeakReference;

public class ScriptField_Photo extends Script.FieldBase {
    static private WeakReference<Element> mElementCache = new WeakReference<Element>(null);

    static public Element createElement(RenderScript rs) {
        Element.Builder eb = new Element.Builder(rs);
        eb.add(Element.ALLOCATION(rs), "texture");
        eb.add(Element.I32(rs), "width");
        eb.add(Element.I32(rs), "height");
        eb.add(Element.I32(rs), "outWidth");
        eb.add(Element.I32(rs), "outHeight");
        eb.add(Element.F32(rs), "faceX");
        eb.add(Element.F32(rs), "faceY");
        eb.add(Element.I32(rs), "outFaceX");
        eb.add(Element.I32(rs), "outFaceY");
        eb.add(Element.F32(rs), "alpha");
        eb.add(Element.I32(rs), "effect");
        eb.add(Element.BOOLEAN(rs), "enablePan");
        eb.add(Element.BOOLEAN(rs), "enableScroll");
        // The two 1-byte booleans plus this 2-byte pad fill 4 bytes, so signX starts on a 4-byte
        // boundary as it does in the script struct.
        eb.add(Element.U16(rs), "#rs_padding_1");
        eb.add(Element.I32(rs), "signX");
        eb.add(Element.I32(rs), "signY");
        eb.add(Element.F32(rs), "startX");
        eb.add(Element.F32(rs), "startY");
        eb.add(Element.F32(rs), "moveX");
        eb.add(Element.F32(rs), "moveY");
        eb.add(Element.I32(rs), "zoomType");
        eb.add(Element.F32(rs), "zoomValue");
        eb.add(Element.F32(rs), "shutterMoveX");
        // Each call builds a new Element for the given context.
        return eb.create();
    }

}
