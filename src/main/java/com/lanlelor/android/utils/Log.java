/*
 * Wraps android.util.Log so that only i and the two-argument e write anything; the v, w and d
 * variants and the three-argument e do nothing. parse also stores a log entry as a Parse object
 * when the signed-in user has logging enabled.
 */
package com.lanlelor.android.utils;

import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.User;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class Log {
	/**
	 * Shared order counter written into each remote log entry.
	 */
	public static int logTag;
	
    public static void v(String tag, String message) {
    }

    public static void v(String tag, String message, Object arg) {
    }

    /**
     * Splits long messages into 4000-character pieces and logs them one after another through
     * recursion, so a 9000-character message produces entries of 4000, 4000 and 1000 characters.
     */
    public static void i(String tag, String message) {
    	if (message.length() > 4000) {
        	android.util.Log.i(tag, message.substring(0, 4000));
        	i(tag, message.substring(4000));
    	} else {
    		android.util.Log.i(tag, message);
    	}
    }

    public static void w(String tag, String message) {
    }

    public static void w(String tag, String message, Object arg) {
    }

    public static void e(String tag, String message) {
    	if (message.length() > 4000) {
        	android.util.Log.e(tag, message.substring(0, 4000));
        	e(tag, message.substring(4000));
    	} else {
    		android.util.Log.e(tag, message);
    	}
    }

    public static void e(String tag, String message, Object arg) {
    }

    public static void d(String tag, String message) {
    }

    public static void d(String tag, String message, Object arg) {
    }
    
    /**
     * Runs only when a user is signed in and that user's enableLogging field exists and is true.
     * The entry records the tag, message, device identifier, current user and logTag. The save
     * runs in the background, and logTag is incremented as soon as the save starts rather than
     * when it completes, so entries are numbered in call order.
     */
    public static void parse(String tag, String message, String deviceIdentifier) {
    	if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().has(User.enableLogging) && ParseUser.getCurrentUser().getBoolean(User.enableLogging)) {
	    	ParseObject application = new ParseObject(DatabaseTables.ApplicationLog);
	    	
	    	application.put("tag", tag);
	    	application.put("log", message);
	    	application.put("logOrder", logTag);
	    	application.put("deviceIdentifier", deviceIdentifier);
	    	application.put("user_obj", ParseUser.getCurrentUser());
	    	
	    	application.saveInBackground(new SaveCallback() {
				
				@Override
				public void done(ParseException arg0) {
					Log.i("", "");
				}
			});
	    	
	    	logTag += 1;
    	}

    }

}
