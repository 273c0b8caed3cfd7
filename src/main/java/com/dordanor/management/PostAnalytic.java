/*
 * Sends a JSON body by HTTP POST with the Apache client and returns the reply text. The last
 * response is kept in a field so checkStatusCode can report its status afterwards. Call
 * SendHttpPost before checkStatusCode on the same instance, since each successful request replaces
 * the stored response.
 */
package com.dordanor.management;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class PostAnalytic {

	
	/**
	 * Holds the last executed response. It stays null until a request succeeds, and
	 * checkStatusCode reports that case as 0.
	 */
	private HttpResponse response;
	/**
	 * Used as both the connect timeout and the socket read timeout, 10 seconds each.
	 */
	private static final int TIMEOUT_MILLISEC = 10000;

	/**
	 * Returns the body lines joined together, or "-1" when the request throws (including on a
	 * timeout) or the reply has no entity.
	 */
	public String SendHttpPost(JSONObject jsonBody,String serviceUrl) 
	{
		DefaultHttpClient httpClient = null;

		try 
		{

			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params,TIMEOUT_MILLISEC);
			HttpConnectionParams.setSoTimeout(params,TIMEOUT_MILLISEC);

			Log.i("", "the post object is: " + jsonBody.toString());
			httpClient = new DefaultHttpClient(params);
			HttpPost httpPost = new HttpPost(serviceUrl);

			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			long t = System.currentTimeMillis();

			// The body is sent as UTF-8 bytes, and the same JSON is also copied into a header
			// named json.
			ByteArrayEntity se = new ByteArrayEntity(jsonBody.toString().getBytes("UTF8"));

			httpPost.setEntity(se);
			httpPost.setHeader("json", jsonBody.toString());

			response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();

			long t1 = System.currentTimeMillis();
			Log.i( "Post request", "HTTPResponse received in [" + (t1 - t) + "ms]");

			if (entity != null) 
			{
				Log.i("analytics", "not Empty entity");
				InputStream instream = entity.getContent();

				try 
				{

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(instream));

					StringBuilder sb = new StringBuilder();

					String line = null;
					// readLine strips line endings, so a reply of "a\nb" comes back as "ab".
					while ((line = reader.readLine()) != null) 
					{
						sb.append(line);

					}
					Log.i("success", sb.toString());
					return sb.toString();

				} 
				finally 
				{
					instream.close();
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if (httpClient != null)
			{
				// A new client is created for each call, and shutting down its connection manager
				// releases its connections.
				httpClient.getConnectionManager().shutdown();
			}
		}

		return "-1";

	}

	public int checkStatusCode()
	{
		try {
			// A null response throws here and is caught, so 0 means no response has been received.
			return  response.getStatusLine().getStatusCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("connection", "no connection to the server");
		return 0;
	}
}
