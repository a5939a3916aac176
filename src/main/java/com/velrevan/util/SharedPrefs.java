/*
 * Reads and writes string values in an app-private preferences file, with a getter and setter pair
 * for the "URL" key. Each read or write first calls openPrefs, which reassigns the shared static
 * field, then uses that field straight away.
 */
package com.velrevan.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.aghrm.R;

public final class SharedPrefs {
	/**
	 * Static and shared by all calls, and overwritten on each access, so it only holds whichever
	 * file was opened last.
	 */
	private static SharedPreferences prefs;
	public static final SharedPrefs instance = new SharedPrefs();

	private SharedPrefs() {
	}

	/**
	 * Reopens the file on every access. Renaming or translating app_name
	 * switches files and hides values already saved.
	 */
	private final void openPrefs(Context context) {
		prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
	}

	public final String getUrl(Context context) {
		// Returns an empty string when no URL has been saved yet, so callers test for "" rather
		// than null.
		return instance.getString(context, "URL", "");
	}

	public final String getString(Context context, String key, String defaultValue) {
		this.openPrefs(context);
		SharedPreferences sharedPreferences = prefs;
		// Fails fast with a bare NullPointerException instead of returning the default when the
		// preferences could not be opened.
		if (sharedPreferences == null) {
			throw new NullPointerException();
		}
		String string = sharedPreferences.getString(key, defaultValue);
		return string;
	}

	public final void setUrl(Context context, String url) {
		instance.putString(context, "URL", url);
	}

	public final void putString(Context context, String key, String value) {
		this.openPrefs(context);
		SharedPreferences sharedPreferences = prefs;
		if (sharedPreferences == null) {
			throw new NullPointerException();
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (editor == null) {
			throw new NullPointerException();
		}
		editor.putString(key, value);
		// apply updates the in-memory values at once and writes them to disk in the background, so
		// a read straight after sees the new value, but write errors are not reported.
		editor.apply();
	}
}
