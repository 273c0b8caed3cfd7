/*
 * Performs a blocking HTTP GET and parses the whole response body as one JSON object, returning
 * null on any failure or on an empty body. The last HttpResponse is kept in a field so that
 * checkStatusCode, called right after SendHttpGet, can report its status, and callers use that to
 * decide whether to retry at a fallback URL. Because it blocks, it is called from an AsyncTask's
 * doInBackground.
 */
package com.dordanor.management;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class GetConfigurationsFromWCF {

    /**
     * Overwritten only when execute succeeds, so after a failed request it still holds the
     * previous response, or null if there was none.
     */
    private HttpResponse response;
    private static final int TIMEOUT_MILLISEC = 30000;

    private static final String TAG = "HttpClient";

    public JSONObject SendHttpGet(String URL)
    {
        DefaultHttpClient httpClient = null;
        try
        {
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = TIMEOUT_MILLISEC;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = TIMEOUT_MILLISEC;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            httpClient = new DefaultHttpClient(httpParameters);
            HttpGet httpGet = new HttpGet(URL);
            long t = System.currentTimeMillis();
            response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            Log.i(TAG, "HTTPResponse received in [" + (System.currentTimeMillis()-t) + "ms]");
            if (entity != null) {
                Log.i("devlog","not Empty entity");
                InputStream instream = entity.getContent();

                try
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Lines are joined with no separator, which JSON tolerates because line breaks
                    // only separate tokens.
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line);
                    }
                    Log.i("success", sb.toString());
                    // A body that is not a JSON object, such as a JSON array or an HTML error
                    // page, throws here and the method returns null.
                    JSONObject newObject = new JSONObject(sb.toString());
                    return newObject;
                }
                finally {
                    instream.close();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (httpClient != null) {
                // A new client is built on every call, so shutting its connection manager down
                // here releases that call's connections.
                httpClient.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    public int checkStatusCode() {
        try {
            // With no stored response this throws a NullPointerException, caught below, so 0 means
            // no reply was ever received.
            int responseCode = response.getStatusLine().getStatusCode();

            return responseCode;
        } catch (Exception e) {
            e.printStackTrace();
            //not connected
            Log.i("connection", "no connection to the server");
            return 0;
        }

    }
}
