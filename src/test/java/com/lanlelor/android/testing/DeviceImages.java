/*
 * A content provider that stands in for the device's image store. Each path in the static files
 * array becomes one row carrying the MediaStore image columns, and inserts, deletes and updates
 * change nothing.
 */
package com.lanlelor.android.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;

/** The device's media store: the images it holds, with the columns of MediaStore.Images.Media. */
public class DeviceImages extends ContentProvider {
    /**
     * Static, so one setting serves every query until it is replaced; with the empty default, each
     * query answers a cursor with no rows.
     */
    public static String[] files = new String[0];
    private static final String[] COLUMNS = {"_id", "_data", "_size", "_display_name", "mime_type", "title",
            "date_added", "date_modified", "description", "picasa_id", "isprivate", "latitude", "longitude",
            "datetaken", "orientation", "mini_thumb_magic", "bucket_id", "bucket_display_name", "width", "height"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        // The uri, projection, selection and order are ignored. The _id is the index plus one,
        // date_added and date_modified are lastModified divided by 1000, and datetaken keeps the
        // milliseconds. For example, 1500000 ms gives 1500, 1500 and 1500000.
        for (int i = 0; i < files.length; i++) {
            File f = new File(files[i]);
            long time = f.lastModified();
            cursor.addRow(new Object[]{i + 1, f.getPath(), f.length(), f.getName(), "image/png", f.getName(),
                    time / 1000, time / 1000, null, null, 0, null, null, time, 0, null, 1, "Camera", 1, 1});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    /**
     * Answers null, and delete and update answer 0, so nothing is ever stored.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
