package com.synonix.imagedownloader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * this class is responsible for creating a background task which is responsible for :
 * -Downloading the bitmap from server
 * -Decoding the bitmap input stream
 * -passing the decoded bitmap to the main UI thread to set the bitmap in the ImageView
 */
public class BitmapDownloaderTask extends AsyncTask<String, Void, Void> {

    /**
     * the position of the ImageView that needs to contain the downloaded bitmap
     * This variable is very important to recycle the list elements. e.g listView or gridView.
     */

    private Object pos;

    /**
     * this value is given when the BitmapDownloaderTask is created
     */

    private int sampleSize;

    /**
     * this value is used to avoid firing the UI changes in case the activity is in background
     */

    private boolean isCanceled = false;

    /**
     * this is used to save the activity context.
     * this is an activity instead of context because it's used in (runOnUiThread) command.
     */

    private Activity mContext;

    /**
     * this it used to notify the caller class about the status of image download.
     */

    private ImageDownloadListener imageDownloadStatus;
    private boolean notifiedImageDownloadListener = false;

    public BitmapDownloaderTask(Activity context, Object pos, int sampleSize) {
        super();
        this.mContext = context;
        this.pos = pos;
        this.sampleSize = sampleSize;
    }


    /**
     * this method will be called when the activity goes to background.
     * This will stop any attempts to re-fire the ImageDownloaded callback.
     * and disconnect the imageDownloadStatus
     * this will also call the AsyncTask cancel method.
     */
    public void cancelCurrentTask() {
        // The flag is set before the listener is cleared, so UI-thread callbacks already queued
        // see the cancellation. cancel(true) may also interrupt the worker thread.
        isCanceled = true;
        imageDownloadStatus = null;
        this.cancel(true);
    }

    @Override
    protected Void doInBackground(String... params) {
        // A task cancelled before it starts does no network work. Only the first url is used.
        if (!isCanceled)
            downloadBitmap(params[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    public void setImageDownloadStatus(ImageDownloadListener imageDownloadStatus) {
        this.imageDownloadStatus = imageDownloadStatus;
    }

    /**
     * this will start the connection to the server using an httpclient.
     * This will also decode the coming bitmap inputstream, after that will notify the caller
     * class about the status of image download
     *
     * @param url
     */
    public void downloadBitmap(final String url) {

        // The url is decoded first and then only the listed characters are re-escaped, so an
        // already encoded url is not encoded twice. For example, "a%20b c" becomes "a b c" and
        // then "a%20b%20c".
        Log.i("", "Downloading the image:  with url " + url + " \n " + myUrlEncoder(url));
        final String finalUrl = myUrlEncoder(url);

        HttpParams params = new BasicHttpParams();
        // Time to wait for a connection to be established (in milliseconds)
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        // A new client is created for each download and closed in the outer finally.
        AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        HttpClientParams.setRedirecting(client.getParams(), true);
        final HttpGet getRequest;
        try {
            // HttpGet rejects a malformed URI with IllegalArgumentException. That is reported to
            // the listener as a failed download with null bitmaps.
            getRequest = new HttpGet(finalUrl);
        } catch (IllegalArgumentException iae) {
            if (mContext != null)
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This runs later on the UI thread, so cancellation is checked again here
                        // because the listener may have been cleared in the meantime.
                        if (!isCanceled && imageDownloadStatus != null) {
                            imageDownloadStatus.ImageDownloaded(null, null, pos, url);
                            notifiedImageDownloadListener = true;
                        }
                    }
                });
            client.close();
            return;
        }

        try {
            // Cancellation is checked between the blocking steps so a cancelled task stops early.
            if (isCanceled) return;
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            Log.i("status code", Integer.toString(statusCode));
            // Any status other than 200 counts as a failure, including other 2xx codes.
            if (statusCode != HttpStatus.SC_OK) {
                if (mContext != null)
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isCanceled && imageDownloadStatus != null) {
                                imageDownloadStatus.ImageDownloaded(null, null, pos, url);
                                notifiedImageDownloadListener = true;
                            }
                        }
                    });
                return;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                if (isCanceled) return;
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    Log.i("", "Downloading the image: entity received " + System.currentTimeMillis());
                    if (isCanceled) return;
                    final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    final Bitmap resizedBitmap;
                    // Each side is divided by sampleSize. With 2, an 800x600 bitmap becomes
                    // 400x300. With 1, both listener arguments are the same instance.
                    if (sampleSize != 1)
                        resizedBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / sampleSize, bitmap.getHeight() / sampleSize, true);
                    else
                        resizedBitmap = bitmap;

                    Log.i("", "Downloading the image: decoded to bitmap " + System.currentTimeMillis());
                    if (mContext != null)
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isCanceled && imageDownloadStatus != null) {
                                    imageDownloadStatus.ImageDownloaded(bitmap, resizedBitmap, pos, url);
                                    notifiedImageDownloadListener = true;
                                }
                            }
                        });

                    Log.i("", "Downloading the image: sent to listener " + System.currentTimeMillis());
                } finally {
                    // The stream is closed and the entity consumed on every path, so the
                    // connection is released.
                    if (inputStream != null)
                        inputStream.close();
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {
            // Could provide a more explicit error message for IOException or IllegalStateException
            getRequest.abort();
            if (mContext != null)
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (imageDownloadStatus != null) {
                            imageDownloadStatus.ImageDownloaded(null, null, pos, url);
                        }
                    }
                });
            Log.w("ImageDownloader", "Error while retrieving bitmap from " + finalUrl, e);
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }


    /**
     * URLDecoder also turns "+" into a space, which then becomes "%20". Reserved characters not in
     * this list are left unescaped.
     */
    public String myUrlEncoder(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8")
                    .replaceAll(" ", "%20")
                    .replaceAll("\\[", "%5B")
                    .replaceAll("\\]", "%5D")
                    .replaceAll("\\{", "%7B")
                    .replaceAll("\\}", "%7D")
                    .replaceAll("\\|", "%7C")
                    .replaceAll("\\\\", "%5C")
                    .replaceAll("\\^", "%5E")
                    .replaceAll("\\~", "%7E");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return "";
    }
}
