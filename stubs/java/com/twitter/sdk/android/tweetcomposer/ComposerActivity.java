/*
 * Stand-in for the Twitter Kit's tweet composer (tweetcomposer.ComposerActivity and its Builder),
 * which no registry serves. Sharing is not rebuilt: the composer is a plain screen that says so,
 * and leaving it posts nothing (no upload broadcast is sent).
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Tweet composer stand-in: nothing is posted here.");
        setContentView(text);
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            return this;
        }

        public Builder text(String text) {
            return this;
        }

        public Intent createIntent() {
            return new Intent(context, ComposerActivity.class);
        }
    }
}
