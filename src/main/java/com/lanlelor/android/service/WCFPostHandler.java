/*
 * Posts a JSON string to a given URL with Apache HttpClient and packs the status code, reason
 * phrase and body text into a ResponseData. SendHttpPost builds a client with 10-second connect
 * and read timeouts, sends the body both as a UTF-8 entity and as a "json" header, reads the reply
 * line by line, and shuts the client's connection manager down in a finally block. The latest
 * HttpResponse and body text are kept in fields, so checkStatusCode reports on whatever the most
 * recent SendHttpPost call stored there.
 */
package com.lanlelor.android.service;

import com.lanlelor.android.utils.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WCFPostHandler {
    /**
     * Used for both the connection timeout and the socket read timeout, so a request can wait up
     * to 10 seconds to connect and then up to 10 seconds for each wait on incoming data.
     */
    private static final int TIMEOUT_MILLISEC = 10000; // = 10 seconds
    /**
     * Set by SendHttpPost and read afterwards by checkStatusCode; null until a request gets a
     * response.
     */
    private HttpResponse response;
    private StringBuilder output;
    private ResponseData responseData = null;




    /**
     * A connect timeout returns code -1 with "time out" at once; every other path ends below,
     * using the stored response if there is one and -1 "time out" if not.
     */
    public ResponseData SendHttpPost(String postObject, String urlToGo) {
        HttpClient httpclient = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = WCFPostHandler.TIMEOUT_MILLISEC;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = WCFPostHandler.TIMEOUT_MILLISEC;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            Log.i("", "the post object is ya alex: " + postObject);


            httpclient = new DefaultHttpClient(httpParameters);
            HttpPost postRequest = new HttpPost(urlToGo);

            postRequest.setHeader("Accept", "application/json");
            postRequest.setHeader("Content-type", "application/json");


            // Timing starts before the entity is built, so the logged time covers encoding the
            // body as well as the round trip.
            final long startTime = System.currentTimeMillis();
            postRequest.setEntity(new ByteArrayEntity(postObject.getBytes("UTF8")));
            postRequest.setHeader("json", postObject);
            this.response = httpclient.execute(postRequest);


            HttpEntity entity = response.getEntity();
            final long responseTime = System.currentTimeMillis() - startTime;
            Log.i("Post request", "HTTPResponse received in [" + responseTime + "ms]");
            if (entity != null) {
                InputStream instream = entity.getContent();
                try {


                    BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                    output = new StringBuilder();


                    // readLine drops line breaks, so a body "a\nb" is stored as "ab".
                    for (String line = null; (line = reader.readLine()) != null; ) output.append(line);
                    Log.i("success",output.toString());
                } finally {
                    // The content stream is closed before the finally below shuts the connection
                    // manager down.
                    instream.close();
                }
            }


        }
        catch (ConnectTimeoutException e) {
            e.printStackTrace();
            responseData = new ResponseData();
            responseData.responseCode = -1;
            responseData.errorMessage = "time out";
            responseData.output = null;
            return responseData;

        }
        catch (Exception e) {

        }
        finally {
            // httpclient is still null if setup failed before the client was created, so shutdown
            // is only attempted once a client exists.
            if (httpclient != null)
                httpclient.getConnectionManager().shutdown();
        }
        // Reached after a normal reply or after any exception other than a connect timeout, since
        // that catch is empty; the result is built from the response field.
        responseData = new ResponseData();
        if(response!=null)
        {
            responseData.responseCode=response.getStatusLine().getStatusCode();
            responseData.errorMessage=response.getStatusLine().getReasonPhrase();
            // output is only assigned when the reply carried an entity.
            responseData.output=output != null ? output.toString() : null;
        }
        else
        {
            responseData.responseCode=-1;
            responseData.errorMessage="time out";
            responseData.output=null;
        }


        return responseData;
    }

    /**
     * Returns 0 when there is no stored response, because the resulting exception is caught and
     * logged.
     */
    public int checkStatusCode() {
        try {
            return response.getStatusLine().getStatusCode();

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("connection", "no connection to the server");
        }
        return 0;

    }
}
