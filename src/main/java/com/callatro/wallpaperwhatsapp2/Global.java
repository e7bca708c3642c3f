/*
 * Resolves drawable names to ids by reflection on R.drawable, and maps ids given as decimal
 * strings back to resource names through the held Context.
 */
package com.callatro.wallpaperwhatsapp2;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class Global {
	private Context context;

	public Global(Context context){
		this.context = context;
	}
	
	/**
	 * A name with no matching field is logged and yields 0, which is not a valid resource id.
	 */
	public int getDrawableByName(String name){
		int id = 0;
		
		try {
			Class res = R.drawable.class;
			Field field = res.getField(name);
			id = field.getInt(null);
		} catch (Exception e) {
			Log.e("DateInTray", "Failure to get drawable: " + name, e);
		}
		
		return id;
	}
	
	public String getShortNameByResourceId(String resourceId){
		return context.getResources().getResourceEntryName(Integer.valueOf(resourceId));
	}
	
	/**
	 * Turns "package:type/entry" into "package/type/entry"; a non-numeric string throws
	 * NumberFormatException.
	 */
	public String getLongNameByResourceId(String resourceId){
		return context.getResources().getResourceName(Integer.valueOf(resourceId)).replace(":", "/");
	}
	
	public Integer[] arrayListToIntegerArray(ArrayList<Integer> list){
		return list.toArray(new Integer[list.size()]);
	}
}
