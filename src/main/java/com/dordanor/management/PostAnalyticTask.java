/*
 * Runs one JSON post off the main thread. It retries once at the fallback URL when the first
 * reply's status isn't 200.
 */
package com.dordanor.management;

import android.os.AsyncTask;

import org.json.JSONObject;
import org.apache.http.HttpStatus;

public class PostAnalyticTask extends AsyncTask<Void, Void, Void> 
{
	private JSONObject objectToPost;
	private String postUrl;
	private String fallbackUrl;
	
	public PostAnalyticTask(JSONObject objectToPost, String postUrl, String fallbackUrl)
	{
		this.objectToPost = objectToPost;
		this.postUrl = postUrl;
		this.fallbackUrl = fallbackUrl;
	}
	@Override
	protected Void doInBackground(Void... params) {

		PostAnalytic postAnalytic = new PostAnalytic();
		/// post to the url
		/////////////////////////////////////////////////////////////////////////////
		postAnalytic.SendHttpPost(objectToPost, 
				postUrl);

		
		
		// checkStatusCode returns 0 when no response arrived, which also triggers the retry. The
		// fallback's result is not checked.
		if(postAnalytic.checkStatusCode() != HttpStatus.SC_OK)
		{
			postAnalytic.SendHttpPost(objectToPost, 
					fallbackUrl);
		}
		
		return null;
	}
	
}
