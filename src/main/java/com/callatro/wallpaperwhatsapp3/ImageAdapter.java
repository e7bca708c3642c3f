/*
 * Backs a grid with an array of drawable resource ids: the count is the array length, the item at
 * a position is the boxed id there, and each cell is an ImageView showing that id. The grid hands
 * old cells back through getView for reuse.
 */
package com.callatro.wallpaperwhatsapp3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Shows each drawable id as one image of the grid; the item at a position is its id.
 */
public class ImageAdapter extends BaseAdapter {

	private Context _context;
	private Integer[] _imageIds;

	public ImageAdapter(Context context, Integer[] imageIds){
		_context = context;
		_imageIds = imageIds;
	}

	public int getCount() {
		return _imageIds.length;
	}

	public Object getItem(int position) {
		return _imageIds[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A new cell is made only when the grid has none to recycle; CENTER_CROP fills the cell
		// and crops the overflow, so images keep their aspect ratio whatever the cell shape.
		if (convertView == null) {
			imageView = new ImageView(_context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}
		// Set on every call, new or recycled, so a reused cell never keeps the image of its
		// earlier position.
		imageView.setImageResource(_imageIds[position]);
		return imageView;
	}
	
}
