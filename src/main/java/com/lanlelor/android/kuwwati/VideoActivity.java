/*
 * Reads the video URL from the intent, places a centred VideoView on a black FrameLayout, and
 * anchors a MediaController to it. The prepared and error listeners are attached before the URI is
 * given: preparing hides the loader and starts playback, and an error hides the loader and shows
 * the error popup instead. Without a URL nothing loads and the loader is never shown. onPause
 * pauses playback only while it is running.
 */
package com.lanlelor.android.kuwwati;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanlelor.android.raw.Constants;

/**
 * Plays a professional's video, the VIDEO_URL extra from ProfsActivity, in a VideoView with the
 * standard media controls. The loader shows until the video is ready; a video that cannot be
 * played shows the error popup.
 */
public class VideoActivity extends GeneralActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString(Constants.VIDEO_URL);
        }

        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        // Full width, wrapped height and CENTER gravity keep the picture vertically centred on the
        // black background.
        layout.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The loader shown before setVideoURI is hidden here once the video is ready to
                // play.
                if (loader != null) loader.hide();
                videoView.start();
            }
        });
        // Returning true stops the VideoView's own error dialog.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (loader != null) loader.hide();
                showErrorPopup();
                return true;
            }
        });

        if (url != null) {
            if (loader != null) loader.show();
            // Preparation runs asynchronously; the loader stays up until onPrepared or onError
            // hides it.
            videoView.setVideoURI(Uri.parse(url));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The isPlaying check means pause is only called while the video is actually playing.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }
}
