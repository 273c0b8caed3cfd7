package com.lanlelor.android.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.lanlelor.android.utils.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the URL passed to execute into fileName. Its result is the HTTP status code, or -1 if
 * no code was received or the download failed.
 */
public class DownloadTask extends AsyncTask<String, Integer, Integer> {
	private Context context;
	private PowerManager.WakeLock mWakeLock;
	private String fileName;
	private boolean cancelTask=false;
	private AsyncTaskMethodsListener listener;

	public DownloadTask(Context context,String fileName) {
		this.context = context;
        this.fileName=fileName;
    }

	public void setListener(AsyncTaskMethodsListener listener){
		this.listener=listener;
	}
	public void setCancelTask(boolean cancelTask){
		this.cancelTask=cancelTask;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// take CPU lock to prevent CPU from going off if the user 
		// presses the power button during download
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Partial lock keeps the CPU running with the screen off. It is released in onPostExecute or onCancelled.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				getClass().getName());
		mWakeLock.acquire();
		if(listener!=null)
		listener.taskPreExecute();
	}
	@Override
	protected Integer doInBackground(String... sUrl) {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		int response=-1;
		try {
			URL url = new URL(sUrl[0]);
			Log.i("","the url to download is: "+url);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			response=connection.getResponseCode();
			// expect HTTP 200 OK, so we don't mistakenly save error report 
			// instead of the file
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return response;


			// this will be useful to display download percentage 
			// might be -1: server did not report the length
			int fileLength = connection.getContentLength();

			// download the file
			input = connection.getInputStream();
			// The output file is created before the cancel check, so a cancelled task can leave an
			// empty file behind.
			output = new FileOutputStream(fileName);
			
			// A cancel returns the received code rather than a separate value, so the result alone
			// does not tell a cancel from a completed download.
			if(cancelTask)
				return response;

			byte data[] = new byte[4096];
			long total = 0;
			int count;
			// Reads in 4096-byte chunks until end of stream.
			while ((count = input.read(data)) != -1) {
				// allow canceling with back button
				if (isCancelled()|| cancelTask) {
					return response;
				}
				total += count;
				// publishing the progress....
				if (fileLength > 0) // only if total length is known
					publishProgress((int) (total * 100 / fileLength));
				output.write(data, 0, count);
			}
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
			// -1 for any failure, also a body cut off after a 200, so it is not taken for a download
			return -1;
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();
		}
		Log.i("","the code in update task: "+response);
		return response;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The wake lock from onPreExecute is released here.
		mWakeLock.release();
		if(listener!=null)
		listener.taskPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		// onPostExecute is not run for a cancelled task, so the wake lock is released here.
		mWakeLock.release();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(listener!=null)
		listener.onProgressUpdate(values[0]);
	}
}
