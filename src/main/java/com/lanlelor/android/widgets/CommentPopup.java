/*
 * Full-screen comment entry overlay with a text field, a send button and a cancel button. show
 * attaches it at match-parent size to the Activity's content frame and hide removes it, so the
 * context passed in must be an Activity. A text watcher keeps the send button's alpha and the
 * enableSendButton flag matched to whether the field is empty. Callers read that flag, the button
 * and the text through the getters.
 */
package com.lanlelor.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.R;

public class CommentPopup extends LinearLayout {

    private Context mContext;
    private TextView sendButton;
    private TextView cancel;
    private EditText inputTextView;
    /**
     * False while the input is empty; only the text watcher below sets it true.
     */
    private boolean enableSendButton;
    private RelativeLayout dimmedLayout;

    public CommentPopup(Context context) {
        super(context);
        enableSendButton = false;
        mContext = context;
        initFromXml();
    }

    public CommentPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableSendButton = false;
        mContext = context;
        initFromXml();
    }

    public void initFromXml() {
        inflate(mContext, R.layout.widget_comment_popup, this);
        sendButton = (TextView) findViewById(R.id.popup_left_button);
        // Starts dimmed to match the initial false flag. Nothing here blocks clicks, so the
        // dimming is only visual and isSendButtonEnabled is what reports the state.
        sendButton.setAlpha(0.3f);
        sendButton.setOnTouchListener(null);
        cancel = (TextView) findViewById(R.id.popup_right_button);
        inputTextView = (EditText) findViewById(R.id.comment_popup_input_text_view);
        dimmedLayout = (RelativeLayout) findViewById(R.id.popup_dimmed_layout);
        // consume touches so they don't reach the views behind the popup
        dimmedLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        inputTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the whole field rather than the changed range. Typing "a" sets alpha 1,
                // and deleting back to an empty field returns it to 0.3.
                if (inputTextView.getText().toString().equals("")) {
                    enableSendButton = false;
                    sendButton.setAlpha(0.3f);
                } else {
                    enableSendButton = true;
                    sendButton.setAlpha(1f);
                }
            }
        });

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public boolean isSendButtonEnabled() {
        return enableSendButton;
    }

    public TextView getSendButton() {
        return sendButton;
    }

    public String getInputText() {
        return inputTextView.getText().toString();
    }

    /**
     * Calling this while the popup is already attached makes addView throw, since a view can have
     * only one parent.
     */
    public void show() {
        this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ((FrameLayout) ((Activity) mContext).findViewById(android.R.id.content)).addView(this);
    }

    public void hide() {
        ((FrameLayout) ((Activity) mContext).findViewById(android.R.id.content)).removeView(this);
    }
}
