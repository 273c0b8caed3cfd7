/*
 * Signs a user in with email and password against Parse, then routes them by account type. The GO
 * key and the login button both clear any current Parse session and run logInUser, which validates
 * the fields, logs in in the background and, on success, checks verification. A user with a
 * professional object has it fetched, its call abilities and language applied, and is sent to the
 * professional home page. Other users have their app language saved and go to the home page or to
 * profile completion. Unverified accounts are offered a resend of the confirmation email, and the
 * last verified email is prefilled through MyUtility.GetImmortals.
 */
package com.lanlelor.android.kuwwati;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlelor.android.fragments.ProfessionalDashboardFragment;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.database.Professional;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.utils.BranchCampaignUtils;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.Popup;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import io.branch.referral.Branch;

import java.util.Locale;

public class EmailLoginActivity extends GeneralActivity {
    /**
     * Email field; its text is lowercased with the EN locale and trimmed before validation and
     * login.
     */
    private EditText username;
    private EditText password;
    private View signup;
    private View login;
    private View forgotPassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        username = (EditText) findViewById(R.id.input_email);
        password = (EditText) findViewById(R.id.input_password);
        // Masks typed characters; the GO IME action set next gives the keyboard a GO key that the
        // listener below handles.
        password.setTransformationMethod(new PasswordTransformationMethod());
        password.setImeOptions(EditorInfo.IME_ACTION_GO);
        password.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing GO does the same as the login button: clear the session, hide the
                // keyboard and log in. Returning true consumes the action, and other actions fall
                // through to default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    ParseUser.logOut();
                    MyUtility.hideSoftKeyboard(EmailLoginActivity.this);
                    logInUser();
                    return true;
                }
                return false;
            }
        });
        signup = findViewById(R.id.login_signup);
        login = findViewById(R.id.login_button);
        forgotPassword = findViewById(R.id.login_forgot_password);

        // The sign-up and login handlers both call ParseUser.logOut first, so an earlier session
        // does not carry into the new flow.
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //go to signup page
                ParseUser.logOut();
                Intent signupIntent = new Intent(EmailLoginActivity.this, SignupActivity.class);
                startActivity(signupIntent);
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParseUser.logOut();
                MyUtility.hideSoftKeyboard(EmailLoginActivity.this);
                //handle the login here
                logInUser();
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmailLoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });


        // Prefills the email with the value stored under Constants.UE, which logInUser writes
        // after each verified login.
        MyUtility.isValidEmail(MyUtility.GetImmortals(Constants.UE));
        username.setText(MyUtility.GetImmortals(Constants.UE));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills the email only when the field is empty, so text the user already typed is kept
        // on return to this screen.
        if(username != null && username.getText().length() == 0) {
            MyUtility.isValidEmail(MyUtility.GetImmortals(Constants.UE));
            username.setText(MyUtility.GetImmortals(Constants.UE));
        }
    }

    /**
     * Shows a popup for the first failing check and returns false. The email format is checked
     * before the password, and an already trimmed password such as "   " arrives as "" and is
     * rejected.
     */
    private boolean isLoginValid(String email, String password) {
        if (!MyUtility.isValidEmail(email)) {
            showValidator(getString(R.string.edit_profile_email_validation));
            return false;
        } else if (password.equals("")) {

            showValidator(getString(R.string.invalid_password));
            return false;
        }
        return true;
    }

    private void logInUser()
    {
        final String userNameValue = username.getText().toString().toLowerCase(new Locale("EN")).trim();
        final String passwordValue  = password.getText().toString().trim();
        if(isLoginValid(userNameValue, passwordValue)) {
            // The loader is optional; it is hidden at the start of the callback whatever the
            // result.
            if(loader != null)
                loader.show();
            ParseUser.logInInBackground(userNameValue, passwordValue, new LogInCallback() {
                @Override
                public void done(final ParseUser user, ParseException e) {
                    if(loader != null)
                        loader.hide();
                    // A non-null user means the credentials were accepted; e is only read on the
                    // other branch.
                    if (user != null) {
                        BranchCampaignUtils.registerRegularCampaign(getDeviceIdentifier());
                        // An unverified account stops here with the resend popup, and nothing is
                        // stored or routed.
                        if (accountIsVerified(user)) {
                            // Remembers the login email under Constants.UE so onCreate and
                            // onResume can prefill it next time.
                            MyUtility.AddImmortals(Constants.UE, username.getText().toString().toLowerCase(new Locale("EN")).trim());
                            //checking if the parse user is a professional and the professional obj is accessible
                            if (user.getParseObject(User.professional_obj) != null) {

                                if(user.getParseObject(User.professional_obj) != null){

                                    // The professional object is fetched before its abilities and
                                    // language are read. The device identifier and encoded
                                    // credentials below are saved without waiting for this fetch.
                                    user.getParseObject(User.professional_obj).fetchInBackground(new GetCallback<ParseObject>() {
                                        @Override
                                        public void done(ParseObject object, ParseException e) {
                                            if (e == null) {
                                                // Professionals need a version code above 500; at
                                                // 500 or below they are logged out and shown the
                                                // upgrade popup. Regular users in decideWhereToLogin
                                                // need the opposite, below 500.
                                                if (MyUtility.getVersionCode() > 500) {
                                                    //Load the stored values to know if calls are enabled or disabled..
                                                    ProfessionalDashboardFragment.setEnableProfCallStatus(object.getJSONArray(Professional.abilities));
                                                    // If the professional's stored language differs from
                                                    // the app's current language,
                                                    // updateProfessionalLanguage gets the stored one and
                                                    // this screen finishes without opening the home
                                                    // page. Otherwise the same language is written to
                                                    // the server and the home page opens.
                                                    if(MyUtility.getLanguageFromCode(object.getString(User.appLanguage)) != MyUtility.getLanguageId()){
                                                        //save the current language to the professional and restart the Activity..
                                                        MyUtility.updateProfessionalLanguage(EmailLoginActivity.this,user,MyUtility.getLanguageFromCode(object.getString(User.appLanguage)));
                                                        finish();
                                                    }else {
                                                        //to save its user language so that it can get messages in the correct language
                                                        MyUtility.updateServerProfessionalLanguage(user,MyUtility.getLanguageFromCode(object.getString(User.appLanguage)));
                                                        loginTheUserToHisCorrespondingPage(new Intent(getApplicationContext(), ProfessionalHomePageActivity.class), user);

                                                    }

                                                } else {
                                                    logout();
                                                    Splash.showUpgradeToSuitableApp(EmailLoginActivity.this, false);
                                                }
                                            } else {
                                                handleError(e);
                                            }
                                        }
                                    });
                                }
                                addDeviceIdentifierToUser();
                                // Stores the email and password, each passed through
                                // encodeWithAes, under the user_interface_e and user_interface
                                // keys; decideWhereToLogin does the same for regular users.
                                MyUtility.AddInfo("user_interface_e", MyUtility.encodeWithAes(userNameValue));
                                MyUtility.AddInfo("user_interface", MyUtility.encodeWithAes(passwordValue));
                            } else {
                                /**
                                 * Set the user language in the user collection
                                 * to know which package should be shown to him to
                                 * rate a professional
                                 */

                                updateParseUserLanguage(user,userNameValue,passwordValue);

                            }
                        } else {
                            showResendConfirmationEmailPopup();
                        }

                    } else {

                        // On failure, OBJECT_NOT_FOUND is shown as an invalid account and
                        // CONNECTION_FAILED as no internet; every other code goes to handleError.
                        Log.i("", "login is failed: " + e.getMessage());
                        if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                            showValidator(getString(R.string.invalid_account));
                        } else if (e.getCode() == ParseException.CONNECTION_FAILED) {
                            showValidator(getString(R.string.no_internet));
                        } else {
                            handleError(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Saves the current app language code on the user and routes only after that save completes.
     * On success decideWhereToLogin runs and on failure handleError reports it. Either branch
     * falls to parseUserIsNull, which logs out and shows the error popup, when user is null.
     */
    private void updateParseUserLanguage(final ParseUser user,final String userNameValue, final String passwordValue) {

        user.put(User.appLanguage, MyUtility.getLanguageCode(MyUtility.getLanguageId()));
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

                if (e == null) {
                    if (user != null) {
                        decideWhereToLogin(user,userNameValue,passwordValue);
                    }else {
                        parseUserIsNull();
                    }
                }
                else {
                    if(user != null)
                        handleError(e);
                    else
                        parseUserIsNull();
                }
            }
        });
    }

    private void parseUserIsNull() {
        ParseUser.logOut();
        showErrorPopup();
    }


    /**
     * Routes a regular user. A complete profile goes to the home page when the version code is
     * below 500; otherwise (e.g. 500 or 612) the user is logged out and shown the upgrade popup.
     * An incomplete profile, or one without the profileComplete key, opens profile editing. The
     * device identifier and encoded credentials are saved in every case.
     */
    private void decideWhereToLogin(ParseUser user, String userNameValue, String passwordValue) {
        if (user.has(User.profileComplete) && user.getBoolean(User.profileComplete)) {
            if (MyUtility.getVersionCode() < 500){
                loginTheUserToHisCorrespondingPage(new Intent(getApplicationContext(), HomePageActivity.class), user);
            } else {
                logout();
                Splash.showUpgradeToSuitableApp(EmailLoginActivity.this, false);
            }
        } else {
            goToEditProfileActivity();
        }
        addDeviceIdentifierToUser();
        MyUtility.AddInfo("user_interface_e", MyUtility.encodeWithAes(userNameValue));
        MyUtility.AddInfo("user_interface", MyUtility.encodeWithAes(passwordValue));
    }

    /**
     * Opens the given page as the root of a new task, clearing this activity and any below it, and
     * finishes. The subscription check, push registration and last-login update run before the
     * switch. Branch and mixpanel are then identified by the user's objectId.
     */
    private void loginTheUserToHisCorrespondingPage(Intent pageIntent, ParseUser user) {

        MyUtility.checkIfUserSubscribed(null);

        MyUtility.registerParsePush();
        updateLastLogin(getDeviceIdentifier());
        pageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(pageIntent);

        finish();

        Branch.getInstance().setIdentity(user.getObjectId());
        mixpanel.identify(user.getObjectId());
        MyUtility.sendMixPanelProfile(mixpanel);
    }

    /**
     * Opens profile completion with extras marking that it came from login. If
     * getEditProfileIntent returns null, nothing happens and this screen stays open.
     */
    private void goToEditProfileActivity() {
        Intent editProfileIntent = getEditProfileIntent(this);
        if (editProfileIntent != null) {
            editProfileIntent.putExtra(Constants.EDIT_PROFILE_FROM_LOGIN, true);
            editProfileIntent.putExtra(Constants.COMPLETE_PROFILE, true);
            startActivity(editProfileIntent);
            finish();
        }
    }

    /**
     * Shows a one-button popup with the given message; OK only hides it.
     */
    public void showValidator(String validation) {
        final Popup validatorPopup = new Popup(EmailLoginActivity.this);
        validatorPopup.setPopupTitle(validation);
        validatorPopup.setRightButtonText(getString(R.string.ok));
        validatorPopup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatorPopup.hide();
            }
        });
        validatorPopup.show();
    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }

    /**
     * Asks whether to resend the confirmation email. The left (yes) button hides the popup and
     * calls resendConfirmationEmail(); the right (no) button only hides it.
     */
    public void showResendConfirmationEmailPopup() {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.unverified_account));
        pup.setRightButtonText(getString(R.string.no));
        pup.setLeftButtonText(getString(R.string.yes));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
                resendConfirmationEmail();
            }
        });

        pup.show();
    }

    public void resendConfirmationEmail(){

        if(loader != null)
            loader.show();
        if(ParseUser.getCurrentUser() != null && !ParseFacebookUtils.isLinked(ParseUser.getCurrentUser())){
            final String email = ParseUser.getCurrentUser().getEmail();
            ParseUser.getCurrentUser().setEmail(email + "changed");
            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if(e == null){
                        resendConfirmationEmail(email);
                    } else {
                        Log.i("","the error in confirmation: " + email + " " + e.getCode() + " " + e.getMessage());
                        handleError(e);
                        if(loader != null)
                            loader.hide();
                    }
                }
            });
        }
    }

    /**
     * Second save, which sets the email back to the given address. The loader is hidden either
     * way. Success shows the verification-sent message; failure queues the user with
     * saveEventually and reports the error.
     */
    public void resendConfirmationEmail(final String email){
        if(ParseUser.getCurrentUser() != null && !ParseFacebookUtils.isLinked(ParseUser.getCurrentUser())) {
            ParseUser.getCurrentUser().setEmail(email);
            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if(loader != null)
                        loader.hide();
                    if(e == null) {
                        showValidator(getString(R.string.email_verification_sent));
                    } else {
                        Log.i("","the error in reconfirmation: " + email + " " + e.getCode() + " " + e.getMessage());
                        if(ParseUser.getCurrentUser() != null)
                            ParseUser.getCurrentUser().saveEventually();
                        handleError(e);
                    }
                }
            });
        }
    }
}
