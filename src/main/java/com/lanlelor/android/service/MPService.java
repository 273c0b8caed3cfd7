/*
 * Runs one web-service request off the UI thread and hands the ResponseData back on it.
 * doInBackground joins the selected base URL with the endpoint name, sends it through a GET or
 * POST handler and remembers the endpoint and body. onPostExecute passes a 200 to the listener and
 * callback; for any other code it either reports "error" or starts one retry of the same request
 * against the fallback base URL. The listener must be set before execute, because both hooks call
 * it without a null check.
 */
package com.lanlelor.android.service;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.utils.Log;

public class MPService extends AsyncTask<Object, Integer, ResponseData> {
	private String dotComServiceBaseURL = "";
	private String dotNetServiceBaseURL = "";
	private String selectedServiceBaseUrl = "";
	private Activity mContext;
	private RequestMethod requestType;
	private CallBack mCallBack;
	private AsyncTaskMethodsListener loaderListener;
	private String params;
	private String headerName;
	private Object extras;
	private String url;
	/**
	 * When true, a failure goes to the callback instead of being retried; the retry sets it, so
	 * there is at most one fallback attempt.
	 */
	private boolean stopRedundatCalls =false;


	public MPService(Context context, CallBack callBack, RequestMethod requestType, String headerName, Object extras) {
		mCallBack = callBack;
		mContext = (Activity) context;
		this.requestType = requestType;
		dotComServiceBaseURL = context.getString(R.string.service_url);
		selectedServiceBaseUrl=dotComServiceBaseURL;
		// Read at construction and used only as the retry's base URL.
		dotNetServiceBaseURL = context.getString(R.string.fallback_service_url);
		this.headerName=headerName;
		this.extras=extras;
	}


	public void setDotComServiceBaseURL(String dotComServiceBaseURL) {
		this.dotComServiceBaseURL = dotComServiceBaseURL;
		selectedServiceBaseUrl=this.dotComServiceBaseURL;
	}

	public void setTaskListener(AsyncTaskMethodsListener loaderListener) {
		this.loaderListener = loaderListener;
	}
	public void setSelectedServiceUrl(String selectedServiceBaseUrl) {
		this.selectedServiceBaseUrl = selectedServiceBaseUrl;
	}
	
	public void setStopRedundantCalls(boolean stopRedundantCalls) {
		this.stopRedundatCalls = stopRedundantCalls;
	}
	public void onPreExecute() {
		loaderListener.taskPreExecute();
		Log.i("testing", "task onpreexecute");
	}

	@Override
	protected void onPostExecute(ResponseData result) {
		Log.i("testing", "task onpostexecute "+result.responseCode);
		// Only a 200 reaches the listener and the callback's success path.
		if(result.responseCode==200){
		loaderListener.taskPostExecute(result.responseCode);	
		Log.i("testing", "task onpostexecute");
		if(mCallBack !=null)
		mCallBack.run(result, extras);
		}
		else{
			// With no further retry allowed, the callback gets the string "error" in place of a
			// ResponseData.
			if(stopRedundatCalls&&mCallBack !=null)
				mCallBack.run("error", extras);
			if(!stopRedundatCalls){
				Log.i("", "the parameters sent are: "+requestType+" "+url+" "+params+" "+headerName+" "+extras);
	
				// retry once against the fallback service
				MPService service =new MPService(mContext, mCallBack, requestType, headerName, extras);
				service.setTaskListener(loaderListener);
				service.setStopRedundantCalls(true);
				// The retry reuses the url and params saved by doInBackground, so it repeats the
				// same endpoint and body against the other base.
				service.setSelectedServiceUrl(dotNetServiceBaseURL);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					service.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url,params);
				else 
					service.execute(url,params);
			}
		}
	}

	@Override
	protected ResponseData doInBackground(Object... params) {
		Log.i("testing", "task do inbackground");
		// The endpoint name, e.g. "SendContactUs", is appended directly, with no separator added
		// between base and endpoint.
		String serviceURL =selectedServiceBaseUrl+(String)params[0];
		Log.i("", "the service url is: "+serviceURL);
		ResponseData responseData =null;
		url=(String)params[0];
		String postParameters="";
		if(((String)params[1])!=null){
			postParameters = (String) params[1];
			this.params=postParameters;
		}
		switch (requestType) {
		case GET:
			WCFGetHandler httpGetHandler = new WCFGetHandler();
			// For GET the body travels in a request header named headerName, not in the URL.
			responseData = httpGetHandler.SendHttpGet(postParameters, serviceURL, headerName);
			break;
		case POST:
			WCFPostHandler httpPostHandler = new WCFPostHandler();
			responseData =httpPostHandler.SendHttpPost(postParameters,serviceURL);
			break;
		default:
			break;
		}
	 
		Log.i("testing", "finished do in background");
		return responseData;
	}

}
