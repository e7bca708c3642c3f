/*
 * Serializable value pairing a folder path with a photo path, so both travel together through
 * serialization.
 */
package com.callatro.wallpaperwhatsapp.live.utils;

import java.io.Serializable;

public class AlbumPath implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mFolderPath;
	public String mPhotoPath;

	public AlbumPath(String folderPath, String photoPath) {
		super();
		mFolderPath = folderPath;
		mPhotoPath = photoPath;
	}
}
