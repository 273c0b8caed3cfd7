/*
 * Lets a user request a Parse password-reset email. The button hides the keyboard, lowercases and
 * trims the typed address and checks its format. It then calls requestPasswordResetInBackground
 * while the loader shows. Results appear in a popup whose OK button closes the screen only after a
 * successful request.
 */
package com.lanlelor.android.kuwwati;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.Popup;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import java.util.Locale;

public class ForgotPasswordActivity extends GeneralActivity {
    private EditText username;
    private View forgotPassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        username = (EditText) findViewById(R.id.input_email);
        forgotPassword = findViewById(R.id.forgot_password_button);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false and shows a popup that leaves the screen open when the address fails
     * MyUtility.isValidEmail.
     */
    private boolean checkEmail(String email) {
        if (!MyUtility.isValidEmail(email)) {
            showValidator(getString(R.string.edit_profile_email_validation), false);
            return false;
        }

        return true;
    }

    private void forgotPassword() {
        MyUtility.hideSoftKeyboard(this);
        String email = username.getText().toString().toLowerCase(new Locale("EN")).trim();
        if (checkEmail(email)) {
            if(loader != null)
                loader.show();
            ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
                @Override
                public void done(ParseException e) {
                    if(loader != null)
                        loader.hide();
                    if(e == null) {
                        showValidator(getString(R.string.verification_email_sent), true);
                    } else {
                        // EMAIL_NOT_FOUND gets its own message; every other error code shows the
                        // generic error text.
                        if (e.getCode() == ParseException.EMAIL_NOT_FOUND)
                            showValidator(getString(R.string.email_not_registered), false);
                        else
                            showValidator(getString(R.string.error_occured), false);
                    }
                }
            });
        }
    }

    /**
     * finish decides whether tapping OK also closes this activity; only the success path passes
     * true.
     */
    public void showValidator(String validation, final boolean finish) {
        final Popup validatorPopup = new Popup(ForgotPasswordActivity.this);
        validatorPopup.setPopupTitle(validation);
        validatorPopup.setRightButtonText(getString(R.string.ok));
        validatorPopup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatorPopup.hide();
                if(finish)
                    finish();
            }
        });
        validatorPopup.show();
    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }
}
