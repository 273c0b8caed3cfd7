/*
 * Plays a single YouTube video in landscape. The URL comes from the intent extras, and once the
 * player fragment finishes initializing, MyUtility.extractYTId turns the URL into a video id for
 * loadVideo.
 */
package com.lanlelor.android.kuwwati;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.utils.MyUtility;

public class YoutubeActivity extends GeneralActivity {

    /**
     * Stays null when the intent has no extras; it is read only later, in the initialization
     * callback.
     */
    private String url;

    private YouTubePlayerSupportFragment yTubePlayerFrag;
    private ImageView xButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString(Constants.YOUTUBE_URL);
        }
        setContentView(R.layout.activity_youtube);

        yTubePlayerFrag = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.youtube_player_fragment);
        // The listener field is assigned during construction, so it is already set by the time
        // onCreate passes it here.
        yTubePlayerFrag.initialize(getString(R.string.youtube_key), youtubeListener);

    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }

    private YouTubePlayer.OnInitializedListener youtubeListener = new YouTubePlayer.OnInitializedListener() {
        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                            boolean wasRestored) {
            // Called asynchronously after initialize; loadVideo receives the id extracted from the
            // stored URL.
            player.loadVideo(MyUtility.extractYTId(url));
        }

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {

        }

    };

}
