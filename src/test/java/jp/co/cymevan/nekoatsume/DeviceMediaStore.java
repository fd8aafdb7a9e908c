/*
 * Records the file paths the game inserts into the media store, so that GameHost can print each as
 * a picture added to the gallery, while every other operation answers nothing. insert and
 * takeAdded share one static list, locked on itself so that an insert and a take never interleave.
 */
package jp.co.cymevan.nekoatsume;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store as the game's code expects it (the devices it was written for): an
 * insert names the picture's file by its path (_data), and the picture then shows in the gallery.
 * Robolectric's own media store refuses _data, as later Android versions do. GameHost installs this
 * one and prints each picture added.
 */
public class DeviceMediaStore extends ContentProvider {

	/**
	 * Static, so that takeAdded can read it without holding the provider instance.
	 */
	private static final List<String> added = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		synchronized (added) {
			added.add(values.getAsString("_data"));
			// The row id returned is the list's size after the add: the first insert gives uri/1.
			// Ids start again after takeAdded clears the list, so they are not unique over a run.
			return Uri.withAppendedPath(uri, String.valueOf(added.size()));
		}
	}

	/** The paths added since the last call. */
	public static List<String> takeAdded() {
		synchronized (added) {
			List<String> list = new ArrayList<String>(added);
			added.clear();
			return list;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
