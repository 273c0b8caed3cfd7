/*
 * Front end through which activities call the web service. It checks connectivity, builds an
 * MPService with the caller's callback and extras, registers itself as the task's listener and
 * starts it on the thread pool. Named helpers map app actions to endpoint names, all as POST. As
 * the listener it keeps a loader count and reopens enableAnotherCall when a task finishes.
 */
package com.lanlelor.android.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;

public class ServiceManager implements AsyncTaskMethodsListener {
	private Activity mContext;
	private boolean showLoader;
	private int numberOfLoaders;
	/**
	 * A public gate: while it is false, callService and callServiceSSl start nothing, and
	 * taskPostExecute sets it back to true.
	 */
	public boolean enableAnotherCall=true;

	public ServiceManager(Activity mContext, boolean showLoader) {
		this.mContext = mContext;
		numberOfLoaders = 0;
		this.showLoader = showLoader;
	}

	@SuppressLint("NewApi")
	public void callService(CallBack callBack, RequestMethod requestMethod, String URL, String postData, String headerName, Object extras) {
		if (!MyUtility.isNetworkAvailable(mContext)) {
			ResponseData responseData = new ResponseData();
			// Code 104 marks a missing network; the callback runs at once on the caller's thread
			// with the no_internet message, and no task is started.
			responseData.responseCode = 104;
			responseData.errorMessage = mContext.getString(R.string.no_internet);
			callBack.run(responseData);
		} else {
			if(enableAnotherCall&&MyUtility.isNetworkAvailable(mContext)){
				Log.i("", "the parameters sent are: "+requestMethod+" "+URL+" " +postData+" "+headerName+" "+extras);
				MPService service = new MPService(mContext, callBack, requestMethod, headerName, extras);
				service.setTaskListener(this);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					service.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, URL, postData);
				else 
					service.execute(URL,postData);
			}
		}
	}
	
	
	@SuppressLint("NewApi")
	public void callServiceSSl(CallBack callBack, RequestMethod requestMethod, String URL, String postData, String headerName, Object extras) {    
		if (!MyUtility.isNetworkAvailable(mContext)) {
			ResponseData responseData = new ResponseData();
			responseData.responseCode = 104;
			responseData.errorMessage = mContext.getString(R.string.no_internet);
			callBack.run(responseData);
		} else {
			if(enableAnotherCall&&MyUtility.isNetworkAvailable(mContext)){
				Log.i("", "the parameters sent are: "+requestMethod+" "+URL+" " +postData+" "+headerName+" "+extras);
				MPService service = new MPService(mContext, callBack, requestMethod, headerName, extras);
				// Uses the SSL base URL and turns off the fallback retry, so a failed call reports
				// "error" straight to the callback.
				service.setDotComServiceBaseURL(mContext.getString(R.string.ssl_service_url));
			    service.setStopRedundantCalls(true);
				service.setTaskListener(this);
				service.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, URL, postData);
			}
		}
	}
 
    
    
	public void sendContactUs(String username,CallBack callBack){
		// Sends the username as the POST body; in MPService the "json" header name is used only
		// for GET requests.
		callService(callBack, RequestMethod.POST, "SendContactUs", username, "json", null);
	} 
	
	public void registerInappPurchaseReceipt(String params,CallBack callBack){
		callService(callBack, RequestMethod.POST, "RegisterProductTransaction", params, "json", null);
	} 
	public void registerInappPurchaseReceiptv2(String params,CallBack callBack){
		callService(callBack, RequestMethod.POST, "RegisterProductTransactionv2", params, "json", null);
	} 
	public void registerInappProductLog(String params,CallBack callBack){
		// The only helper routed through the SSL base URL, and it gets no fallback.
		callServiceSSl(callBack, RequestMethod.POST, "RegisterTCProductLog", params, "json", null);
	}
	 



	
	@Override
	public void taskPreExecute() {
		Log.i("", "the loader called pre");
		// With showLoader on and a network present, the count goes from 0 to 1 when a task starts;
		// an overlapping start leaves it at 1.
		if(showLoader&&MyUtility.isNetworkAvailable(mContext)){
			if(numberOfLoaders==0)
				numberOfLoaders++;
		}
	}
	@Override
	public void onProgressUpdate(int percent) {
	}
	@Override
	public void taskPostExecute(int result) {
		// MPService calls this only after a 200 response, so enableAnotherCall is reset only on
		// success.
		this.enableAnotherCall=true;
		Log.i("", "the loader called post");
		if(showLoader&&MyUtility.isNetworkAvailable(mContext))
			numberOfLoaders--;
		
	}
}
