package com.dordanor.classes;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps the device identifier. sync makes it on the first run and keeps it in its own
 * SharedPreferences file, so later runs load the same value. getOpenUDID returns null until sync
 * has run.
 */
public class OpenUDID_manager {
	
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";
	
	private static String OpenUDID;
	
	public static synchronized void sync(Context context) {
		if (OpenUDID != null)
			return;
		
		SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String saved = mPrefs.getString(PREF_KEY, null);
		if (saved == null || saved.length() == 0) {
			saved = UUID.randomUUID().toString();
			mPrefs.edit().putString(PREF_KEY, saved).commit();
		}
		OpenUDID = saved;
	}
	
	public static String getOpenUDID() {
		return OpenUDID;
	}
}
