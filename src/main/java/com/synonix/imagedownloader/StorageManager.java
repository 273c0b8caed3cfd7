package com.synonix.imagedownloader;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files live at getDir(folderName)/identifier.extension. All methods must build the same name,
 * e.g. identifier 42, "PNG", "MYImages" gives app_MYImages/42.PNG.
 */
public class StorageManager {
	/**
	 * This method takes a byte array and stores it in the given folder
	 * 
	 * @param mContext
	 *            activity
	 * @param fileName
	 *            the name of the file should be unique
	 * @param extension
	 *            of the file
	 * @param folderName
	 *            the name of the folder to store it in
	 * @param data
	 *            a byte array representation of the object
	 * @return the path of the folder, or null if there was no data
	 * @throws IOException
	 */
	public static String saveToInternalSorage(Activity mContext,
			Object fileName, String extension, String folderName, byte[] data)
			throws IOException {
		if (data != null && data.length > 0) {
			// fileName is turned into text by concatenation, so a null identifier gives
			// "null.PNG".
			String finalFileName = fileName + "." + extension;
			// Uses the application context, so only getApplicationContext is needed from the
			// activity.
			ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());
			// path to /data/data/yourapp/app_data/imageDir
			File directory = cw.getDir(folderName, Context.MODE_PRIVATE);
			File mypath = new File(directory, finalFileName);
			FileOutputStream fos = null;

			// Any existing file with this name is overwritten.
			fos = new FileOutputStream(mypath);
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
			// Returns the folder path, not the file path.
			return directory.getAbsolutePath();
		} else
			return null;
	}

	/**
	 * This method returns the file stored under the given name in the given
	 * folder
	 * 
	 * @param mContext
	 *            activity
	 * @param fileName
	 *            the name of the file should be unique
	 * @param extension
	 *            of the file
	 * @param folderName
	 *            the name of the folder it is stored in
	 * @return the file
	 * @throws FileNotFoundException
	 */
	public static File loadFileFromStorage(Activity mContext,
			Object fileName, String extension, String folderName)
			throws FileNotFoundException {
		// Existence is not checked here; the returned File may point to nothing.
		ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());
		// path to /data/data/yourapp/app_data/imageDir
		File directory = cw.getDir(folderName, Context.MODE_PRIVATE);
		String myPath = directory.getAbsolutePath() + "/" + fileName + "."
				+ extension;

		return new File(myPath);

	}

	/**
	 * Check if a file exists in the given directory
	 * 
	 * @param mContext
	 *            activity
	 * @param fileName
	 *            the name of the file should be unique
	 * @param extension
	 *            of the file
	 * @param folderName
	 *            the name of the folder it is stored in
	 * @return true if the file exists
	 */
	public static boolean checkFileIfExist(Activity mContext,
			Object fileName, String extension, String folderName) {
		ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());
		// path to /data/data/yourapp/app_data/imageDir
		File directory = cw.getDir(folderName, Context.MODE_PRIVATE);
		// check if the file exists or not
		File file = new File(directory.getAbsolutePath() + "/" + fileName + "."
				+ extension);
		// Also true if a directory has that name.
		if (file.exists()) {
			return true;
		} else
			return false;
	}

	/*
	 * Deletes images stored in the given directory name in the application
	 * folder
	 * 
	 * @param directoryName
	 */
	public static void deleteDirectory(Activity context, String directoryName) {
		// Deletes only direct children. A non-empty subfolder stays, and so does the folder
		// itself.
		ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
		File directory = cw.getDir(directoryName, Context.MODE_PRIVATE);
		if (directory.isDirectory()) {
			String[] children = directory.list();
			for (int i = 0; i < children.length; i++) {
				new File(directory, children[i]).delete();
			}

		}
	}
}
