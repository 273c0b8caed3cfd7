/*
 * Collects a name, email, password and confirmation on the signup screen, prefills them from a
 * User passed in the launching Intent when there is one, checks them, and registers a new
 * ParseUser in the background. The save button hides the keyboard and runs signUpNormalUser. That
 * method checks the fields and the terms checkbox, then doTheSignup builds the user and
 * fillParseUser adds the profile columns. The SignUpCallback hides the loader. On success it
 * records the signup and shows a popup that closes the activity; on failure it maps the Parse
 * error code to a message popup. The ParseUserUpdateListener callbacks report profile-update
 * results through the same loader and popups.
 */
package com.lanlelor.android.kuwwati;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.GraphResponse;
import com.lanlelor.android.raw.AnalyticEvents;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.Listeners.ParseUserUpdateListener;
import com.lanlelor.android.raw.database.objects.User;
import com.lanlelor.android.utils.AnalyticsUtils;
import com.lanlelor.android.utils.BranchCampaignUtils;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.Popup;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import java.util.Locale;

import org.json.JSONObject;

public class SignupActivity extends GeneralActivity implements ParseUserUpdateListener {

    private EditText email, password, confirmPassword, name;

    private TextView saveButton;
    private TextView termsOfUseText;
    private CheckBox termsOfUseCheckBox;
    private VideoView videoView;
    /**
     * Profile passed in under Constants.USER_OBJECT. It stays null when the Intent has no extras,
     * and initializeViews reads it to prefill the form.
     */
    private User userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // userData must be set before initializeViews runs at the end of onCreate, because that
        // method reads it to fill in the name and email.
        Bundle bundle =getIntent().getExtras();
        if(bundle != null) {
            userData = bundle.getParcelable(Constants.USER_OBJECT);
        }



        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Turns on the up arrow, which onOptionsItemSelected routes to the same back handling
            // as the hardware back key.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        initializeViews();
    }

    /**
     * Both the back key and the toolbar up arrow end here, and it falls through to the default
     * activity back behaviour.
     */
    private void handleBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    public void initializeViews() {
        saveButton = (TextView) findViewById(R.id.signup_save_button);
        termsOfUseText = (TextView) findViewById(R.id.signup_terms_of_use);

        name = (EditText) findViewById(R.id.input_name);
        email = (EditText) findViewById(R.id.input_email);
        password = (EditText) findViewById(R.id.input_password);
        password.setTransformationMethod(new PasswordTransformationMethod());
        confirmPassword = (EditText) findViewById(R.id.input_forgot_password);
        confirmPassword.setTransformationMethod(new PasswordTransformationMethod());
        password.setTransformationMethod(new PasswordTransformationMethod());
        confirmPassword.setTransformationMethod(new PasswordTransformationMethod());

        termsOfUseCheckBox = (CheckBox) findViewById(R.id.signup_terms_of_use_check_box);

        // The name is always prefilled and capitalized. The email is filled only when non-empty,
        // and the field is then disabled, so fillParseUser skips the email column and the
        // prefilled address is used only as the username.
        if(userData != null)
        {
            name.setText(MyUtility.capitalize(userData.fullname));
            if(userData.email.length() > 0)
            {
                email.setText(userData.email);
                email.setEnabled(false);
            }
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyUtility.hideSoftKeyboard(SignupActivity.this);
                signUpNormalUser();
            }
        });

        setTermsOfUseText();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String path = "android.resource://" + getPackageName() + "/" + R.raw.intro_video;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After handling home, this still returns whatever the superclass returns for the item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void setTermsOfUseText() {
        // The movement method makes the anchor built below tappable; without it the link text
        // would render but not open the terms URL.
        termsOfUseText.setMovementMethod(LinkMovementMethod.getInstance());
        termsOfUseText.setText(Html.fromHtml(getString(R.string.terms_of_use_agree) + " " + "<a href=\"" + getString(R.string.terms_of_use_url) + "\">" + getString(R.string.edit_profile_terms_of_use_terms)));

    }

    private String getAddress() {

        if (dordaNorObjectWithLocation != null && dordaNorObjectWithLocation.getCountry() != null && !dordaNorObjectWithLocation.getCountry().isEmpty()) {
            return dordaNorObjectWithLocation.getCountry();
        } else {
            return "";
        }

    }

    /**
     * The field checks run first and each failure shows its own popup. Next comes the terms
     * checkbox, which is skipped if the view was not found. The loader is shown only once both
     * pass.
     */
    private void signUpNormalUser() {
        if (isNormalUserDataValid()) {
            if (termsOfUseCheckBox != null && !termsOfUseCheckBox.isChecked()) {
                showValidator(getString(R.string.edit_profile_terms_of_use_should_agree));
                return;
            }
            if (loader != null) {
                loader.show();
            }
            doTheSignup(null);
        }
    }

    private void doTheSignup(ParseFile file) {
        ParseUser user = new ParseUser();
        user.setUsername(email.getText().toString().toLowerCase(new Locale("EN")).trim());
        user.setPassword(password.getText().toString().trim());
        user.put(com.lanlelor.android.raw.database.User.appLanguage, MyUtility.getLanguageCode(MyUtility.getLanguageId()));
        user.put(com.lanlelor.android.raw.database.User.deviceIdentifier, getDeviceIdentifier());
        // When fillParseUser returns null it has already called finish(), so no signup request is
        // sent.
        user = fillParseUser(user);
        if (user != null) {
            user.signUpInBackground(new SignUpCallback() {
                // Runs once Parse completes the request; the loader is hidden first on both the
                // success and the error path.
                public void done(ParseException e) {
                    if (loader != null) {
                        loader.hide();
                    }
                    if (e == null) {
                        // Uses the same lowercased, trimmed email that became the username.
                        MyUtility.AddImmortals(Constants.UE, email.getText().toString().toLowerCase(new Locale("EN")).trim());
                        AnalyticsUtils.sendEvent(AnalyticEvents.Signup, null);
                        showSaveFinishPopup();

                        // If a campaign was recorded, it is registered against this device
                        // identifier. Otherwise a plain signup event is sent to Mixpanel instead.
                        JSONObject campaignDetailsObject = BranchCampaignUtils.getLastCampaign();
                        if (campaignDetailsObject != null ) {
                            BranchCampaignUtils.registerSignupCampaignForUser(getDeviceIdentifier(), campaignDetailsObject, true);
                        } else {
                            AnalyticsUtils.sendMixpanelSignup(true);
                        }
                    } else {
                        Log.i("", "the error in signup is: " + e.getCode() + " " + e.getMessage());
                        // Only two codes get their own message: connection failure and a taken
                        // username, which is an email that already has an account. Every other
                        // code goes to handleError.
                        if (e.getCode() == ParseException.CONNECTION_FAILED) {
                            showValidator(getString(R.string.no_internet));
                        } else if (e.getCode() == ParseException.USERNAME_TAKEN) {
                            showValidator(getString(R.string.account_already_exist));
                        } else {
                            handleError(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so only one popup appears.
     * The order is: name of at least 3 characters ("Al" fails, "Ali" passes), a valid normalized
     * email, a non-empty password, and a matching confirmation.
     */
    public boolean isNormalUserDataValid() {
        if (name.getText() != null && name.getText().length() >= 3) {
            if (MyUtility.isValidEmail(email.getText().toString().toLowerCase(new Locale("EN")).trim())) {
                if (isPasswordsValid()) {
                    if (isPasswordsMatching()) {
                        return true;
                    } else {
                        showValidator(getString(R.string.not_matching_password));
                    }
                } else {
                    showValidator(getString(R.string.invalid_password));
                }
            } else {
                showValidator(getString(R.string.edit_profile_email_validation));
            }

        } else {
            showValidator(getString(R.string.edit_profile_name_validation_message));
        }
        return false;
    }

    /**
     * Only the empty string is rejected. There is no minimum length, and the untrimmed text is
     * checked.
     */
    public boolean isPasswordsValid() {
        return !password.getText().toString().equals("");
    }

    /**
     * This compares the raw, untrimmed, case-sensitive text of both fields.
     */
    public boolean isPasswordsMatching() {
        if (password.getText().toString().equals(confirmPassword.getText().toString())) {
            return true;
        } else {
            return false;
        }
    }

    public void showValidator(String message) {
        // A new Popup is built on each call, and its OK button only hides it without leaving the
        // screen.
        final Popup validatorPopup = new Popup(this);
        validatorPopup.setPopupTitle(message);
        validatorPopup.setRightButtonText(getString(R.string.ok));
        validatorPopup.getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                validatorPopup.hide();
            }
        });
        validatorPopup.show();
    }

    private ParseUser fillParseUser(ParseUser user) {
        if (user != null && name != null && name.getText() != null) {
            // The full name is lowercased with the device default locale, unlike the email, so
            // "Ana Lee" is stored as "ana lee".
            user.put(com.lanlelor.android.raw.database.User.fullname, name.getText().toString().toLowerCase());
            // The email column is written only when the field is editable, meaning it was not
            // prefilled from userData.
            if (email.isEnabled()) {
            user.put(com.lanlelor.android.raw.database.User.email, email.getText().toString().toLowerCase(new Locale("EN")).trim());
            }
            // The profile is marked complete because the name, email and password are all
            // collected on this screen.
            user.put(com.lanlelor.android.raw.database.User.profileComplete, true);
            return user;
        }
        finish();
        return null;
    }

    public void showSaveFinishPopup() {
        final Popup pup = new Popup(SignupActivity.this);
        pup.setRightButtonText(getString(R.string.ok));
        pup.setPopupTitle(getString(R.string.edit_profile_signup));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping OK both dismisses the popup and closes the signup screen.
                pup.hide();
                finish();
            }
        });
        pup.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }

    @Override
    public void parseUserUpdateSuccessful(boolean response) {
        loader.hide();
        showSaveFinishPopup();
    }

    @Override
    public void parseUserUpdateFailure(Object errorMessage) {
        loader.hide();
        // Only a GraphResponse whose error code equals 190 leads to the session-expired popup. Any
        // other failure object just hides the loader without showing a message.
        if (errorMessage instanceof GraphResponse) {
            GraphResponse graphResponse = (GraphResponse) errorMessage;
            if (graphResponse.getError().getErrorCode() == 190) {
                showSessionExpiredPopup();
            }
        }
    }
}
