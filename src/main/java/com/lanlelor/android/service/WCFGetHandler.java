/*
 * Sends a blocking HTTP GET with Apache HttpClient, using 30-second connect and read timeouts and
 * JSON Accept and Content-type headers, and carries the payload in a header. The body is read line
 * by line, the status code and reason phrase go into a ResponseData, and the connection manager is
 * shut down in every case.
 */
package com.lanlelor.android.service;

import com.lanlelor.android.utils.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WCFGetHandler {
	/**
	 * Kept on the instance so checkStatusCode can read the last response; MPService creates a new
	 * handler for each request.
	 */
	private StringBuilder output; 
	private HttpResponse response; 
	private static final int TIMEOUT_MILLISEC = 30000;
	private static final String TAG = "HttpClient";
	private ResponseData responseData=null;

	public ResponseData SendHttpGet(String PostObject, String URL, String headerName)
	{
		HttpClient httpClient = null;
		try 
		{
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,TIMEOUT_MILLISEC);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setConnectionTimeout(httpParams,TIMEOUT_MILLISEC);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);

 			httpClient = new DefaultHttpClient(httpParams);
			HttpGet httpGet = new HttpGet(URL);
			Log.i("", "the post object from get "+PostObject);
			httpGet.setHeader("Accept","application/json");
			httpGet.setHeader("Content-type", "application/json");
			long sendTime = System.currentTimeMillis();  
			// The payload goes out as the value of the header named headerName, and nothing is
			// added to the URL.
			httpGet.setHeader(headerName, PostObject);
			response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			long responseTime = System.currentTimeMillis();
			long elapsedTime =responseTime - sendTime ;
			Log.i(TAG, "HTTPResponse received in ["+(elapsedTime)+"ms]");
			if (entity != null) 
			{
				InputStream entityInputStream = entity.getContent();
				try 
				{
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(entityInputStream));
					output = new StringBuilder();
					String line;
					// readLine drops line breaks, so a body of "a", a newline, then "b" is stored
					// as "ab".
					while ((line = bufferedReader.readLine()) != null) 
					{
						output.append(line);
					}    
					Log.i("","the output of the get is: "+output.toString());
				} 
				finally 
				{
					entityInputStream.close();
				}
			}
		}
		catch (Exception ex) {      		          
			// Errors are only logged; the result below is built from whatever response and output
			// were reached.
			ex.printStackTrace();
		}
		finally
		{
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		responseData=new ResponseData();
		// A missing response covers any failure before a reply, whether a timeout or not, and is
		// reported as -1 with "time out".
		if(response!=null){
			responseData.responseCode=response.getStatusLine().getStatusCode();
			responseData.errorMessage=response.getStatusLine().getReasonPhrase();
		}
		else{
			responseData.responseCode=-1;
			responseData.errorMessage="time out";
			responseData.output=null;
		}
		if(output!=null)
			responseData.output=output.toString();
		return responseData;
	}
	public int checkStatusCode()
	{
		try{
			 
			// With no response yet this call throws, and the catch below returns 0.
			return response.getStatusLine().getStatusCode();
		}
		catch(Exception ex){
			ex.printStackTrace();
			Log.i("connection", "no connection to the server");
			return 0;
		}
	}
	
	
 

}
