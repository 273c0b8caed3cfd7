/*
 * Stand-in for the Zopim chat SDK's ZopimChatActivity, which no registry serves. Chat is not
 * rebuilt: it is a plain screen that says it is a stand-in.
 */
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ZopimChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Chat stand-in: no chat service is connected here.");
        setContentView(text);
    }
}
