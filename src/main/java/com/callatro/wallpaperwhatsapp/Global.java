/*
 * Maps drawable resources between names and integer IDs. Reflection over the generated R.drawable
 * class turns a name into an ID, and the context's Resources turn a numeric string ID back into
 * its entry or full name. It also copies an Integer list into an array.
 */
package com.callatro.wallpaperwhatsapp;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class Global {

    private Context context;

    public Global(Context context) {

        this.context = context;
    }

    /**
     * Reads the public static int field with this name from R.drawable. Any failure, such as an
     * unknown name, is logged and the method returns 0.
     */
    public int getDrawableByName(String name) {
        int drawable = 0;
        try {
            Class<R.drawable> res = R.drawable.class;
            Field field = res.getField(name);
            drawable = field.getInt(null);
        } catch (Exception e) {
            Log.e("DateInTray", "Failure to get drawable: " + name, e);
        }
        return drawable;
    }

    /**
     * The argument must be a decimal integer string, or Integer.valueOf throws
     * NumberFormatException.
     */
    public String getShortNameByResourceId(String resourceDrawableId) {
        return context.getResources().getResourceEntryName(
                Integer.valueOf(resourceDrawableId));
    }

    /**
     * getResourceName returns "package:type/entry", so swapping the colon gives a slash-separated
     * form such as "pkg/drawable/name".
     */
    public String getLongNameByResourceId(String resourceDrawableId) {

        return context
                .getResources()
                .getResourceName(Integer.valueOf(resourceDrawableId))
                .replace(":", "/");
    }

    public Integer[] arrayListToIntegerArray(ArrayList<Integer> arrayList) {

        return arrayList
                .toArray(new Integer[arrayList.size()]);

    }

}
