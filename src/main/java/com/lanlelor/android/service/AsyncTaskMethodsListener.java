/*
 * Callbacks a background task reports to at start, on progress and at finish.
 */
package com.lanlelor.android.service;

public interface AsyncTaskMethodsListener {
	public void taskPreExecute();
	public void onProgressUpdate(int percent);
	public void taskPostExecute(int result);
}
