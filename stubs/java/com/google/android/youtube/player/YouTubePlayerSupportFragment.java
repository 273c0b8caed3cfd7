/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment, which no registry
 * serves. The player is not rebuilt: the fragment shows an empty view, and initialize reports
 * the failure SERVICE_MISSING to the listener.
 */
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment declared in a layout must create a view.
        return new FrameLayout(inflater.getContext());
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
    }
}
