/*
 * Starts a new BitmapDownloaderTask on each download call and keeps only the latest one in task,
 * so cancel reaches only the most recent request. From Honeycomb on, tasks run on the shared
 * thread pool so downloads can overlap; older versions use plain execute.
 */
package com.synonix.imagedownloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.RejectedExecutionException;

public class ImageDownloader {

	public BitmapDownloaderTask task;

	@SuppressLint("NewApi")
	public void download(String url, ImageDownloadListener imageDownloadStatus, Activity context, Object pos, int sampleSize) {
		task = new BitmapDownloaderTask(context,pos, sampleSize);
		task.setImageDownloadStatus(imageDownloadStatus);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
			else
				task.execute(url);
		}catch (RejectedExecutionException f)
		{
			// the executor refused the task; the request is dropped
		}
	}

	public void cancel(){
		if(task!=null)
			task.cancelCurrentTask();
	}
}
