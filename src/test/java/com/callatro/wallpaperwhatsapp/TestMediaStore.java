/*
 * Serves media-store queries in Robolectric tests from one in-memory SQLite images table.
 * register() installs it under the media authority, add() writes rows, and query() answers any uri
 * from that table, passing projection, selection, arguments and order straight through. Writes
 * through the resolver throw, so rows come only from add().
 */
package com.callatro.wallpaperwhatsapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/** The media authority for tests: an images table of _id, _data and bucket_id in SQLite. */
public class TestMediaStore extends ContentProvider {
	private SQLiteDatabase db;

	/**
	 * Robolectric creates the provider and calls onCreate, so the table exists before add() is
	 * called on the returned instance.
	 */
	public static TestMediaStore register() {
		return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
	}

	public void add(String path, long bucketId) {
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, path);
		row.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
		db.insert("images", null, row);
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, so each registration starts empty.
		db = SQLiteDatabase.create(null);
		// _id is an integer primary key, so SQLite fills it on each insert.
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// The uri is ignored: every query, whatever content uri it names, reads the images table.
		return db.query("images", projection, selection, args, null, null, order);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}
}
