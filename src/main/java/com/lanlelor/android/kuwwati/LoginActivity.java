/*
 * Login screen offering email or Facebook sign-in. Email login logs out any session and opens
 * EmailLoginActivity. Facebook login logs out, signs in with email and public_profile permissions,
 * registers push and the device identifier, then branches. A user with a linked professional
 * object has that object fetched and is routed to the professional home, to a language restart or
 * to an upgrade prompt. Any other user first has the current app language saved, then
 * decideWhereToLogin sends new users through a Facebook-details update that reports back through
 * parseUserUpdateSuccessful or parseUserUpdateFailure, and returning users to the home page or
 * profile editing. onActivityResult must forward results for the Facebook login callback to fire.
 */
package com.lanlelor.android.kuwwati;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.lanlelor.android.fragments.ProfessionalDashboardFragment;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.Listeners.ParseUserUpdateListener;
import com.lanlelor.android.raw.database.Professional;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.utils.AnalyticsUtils;
import com.lanlelor.android.utils.BranchCampaignUtils;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyFacebookUtils;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.Popup;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import io.branch.referral.Branch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends GeneralActivity implements ParseUserUpdateListener {

    private TextView loginWithFacebook;
    private TextView normalUserLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("", "the activity is recreated: " +  System.currentTimeMillis());
        setContentView(R.layout.activity_login);

        loginWithFacebook = (TextView) findViewById(R.id.login_with_facebook);
        normalUserLogin = (TextView) findViewById(R.id.login_with_email);
        normalUserLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing any existing session first means the screen that follows reflects only
                // the account that signs in here.
                ParseUser.logOut();
                Intent intent = new Intent(LoginActivity.this, EmailLoginActivity.class);
                startActivity(intent);
            }
        });


        loginWithFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParseUser.logOut();
                final List<String> permissions = new ArrayList<String>();
                permissions.add("email");
                permissions.add("public_profile");
                if(loader != null) {
                    loader.show();
                }
                ParseFacebookUtils.logInWithReadPermissionsInBackground(LoginActivity.this, permissions, new LogInCallback() {
                    @Override
                    public void done(final ParseUser user, ParseException err) {
                        // A null user and an error are both handled as failure. A cancelled login
                        // may report a null error to handleError.
                        if (user == null || err != null) {
                            Log.i("MyApp", "Uh oh. The user cancelled the Facebook login.");
                            handleError(err);
                            if (loader != null) {
                                loader.hide();
                            }
                        } else {
                            // These run for every successful Facebook login, before the
                            // professional and regular branches split.
                            MyUtility.registerParsePush();
                            addDeviceIdentifierToUser();

                            if (user.getParseObject(User.professional_obj) != null) {
                                // The linked object is fetched so that its abilities and
                                // appLanguage fields can be read below.
                                user.getParseObject(User.professional_obj).fetchInBackground(new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(ParseObject object, ParseException e) {
                                        if(loader != null) {
                                            loader.hide();
                                        }
                                        // On a fetch error the loader is hidden, the user is logged
                                        // out and the error is shown on this screen.
                                        if(e == null) {
                                            // Professionals need a version code above 500 and
                                            // regular users one below 500 (see loginNormalUser).
                                            // With a version code of exactly 500, both checks
                                            // fail, so either kind of user gets the upgrade
                                            // prompt.
                                            if(MyUtility.getVersionCode() > 500) {
                                                ProfessionalDashboardFragment.setEnableProfCallStatus(object.getJSONArray(Professional.abilities));
                                                // If the professional's stored language differs from
                                                // the one in use, the work passes to
                                                // updateProfessionalLanguage and this screen
                                                // finishes without starting a home screen here.
                                                if(MyUtility.getLanguageFromCode(object.getString(User.appLanguage)) != MyUtility.getLanguageId()) {
                                                    MyUtility.updateProfessionalLanguage(LoginActivity.this, user, MyUtility.getLanguageFromCode(object.getString(User.appLanguage)));
                                                    LoginActivity.this.finish();
                                                } else {
                                                    MyUtility.updateServerProfessionalLanguage(user, MyUtility.getLanguageFromCode(object.getString(User.appLanguage)));

                                                    updateLastLogin(getDeviceIdentifier());

                                                    startActivity(new Intent(LoginActivity.this, ProfessionalHomePageActivity.class));
                                                    LoginActivity.this.finish();
                                                }
                                            } else {
                                                logout();
                                                Splash.showUpgradeToSuitableApp(LoginActivity.this, false);
                                            }

                                        } else {
                                            logout();
                                            handleError(e);
                                        }
                                    }
                                });
                                // These identity calls run as soon as the fetch starts, without
                                // waiting for its result, so they happen even if the fetch later
                                // fails.
                                Branch.getInstance().setIdentity(user.getObjectId());
                                SessionActivity.mixpanel.identify(user.getObjectId());
                                MyUtility.sendMixPanelProfile(SessionActivity.mixpanel);
                            } else
                                updateParseUserLanguage(user);
                        }
                    }
                });
            }
        });

    }

    /**
     * Saves the current app language on the user, then routes. A failed save hides the loader,
     * logs the user out and shows the error.
     */
    private void updateParseUserLanguage(final ParseUser user) {
        user.put(User.appLanguage, MyUtility.getLanguageCode(MyUtility.getLanguageId()));
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if(e == null) {
                    if(loader != null) {
                        loader.hide();
                    }

                    // The null checks route to parseUserIsNull, which hides the loader, logs out
                    // and shows the generic error popup.
                    if(user != null) {
                        decideWhereToLogin(user);
                    } else {
                        parseUserIsNull();
                    }
                } else {
                    if(user != null) {
                        ParseUser.logOut();
                        handleError(e);
                    } else {
                        parseUserIsNull();
                    }
                }

            }
        });
    }

    private void parseUserIsNull() {
        if(loader != null) {
            loader.hide();
        }
        ParseUser.logOut();
        showErrorPopup();
    }

    private void decideWhereToLogin(ParseUser user) {
        // A new account goes through the Facebook-details update with this activity as the
        // listener. The loader stays up until parseUserUpdateSuccessful or parseUserUpdateFailure
        // hides it.
        if(user.isNew()) {
            JSONObject pinnedCampaign = BranchCampaignUtils.getLastCampaign();
            // A stored campaign is credited to the signup. Without one, a plain signup is sent to
            // Mixpanel.
            if(pinnedCampaign != null) {
                BranchCampaignUtils.registerSignupCampaignForUser(getDeviceIdentifier(), pinnedCampaign, false);
            } else {
                AnalyticsUtils.sendMixpanelSignup(false);
            }
            if(loader != null) {
                loader.show();
            }
            MyFacebookUtils.updateParseFacebookDetails(AccessToken.getCurrentAccessToken(), this, false, true);
        } else {
            loginNormalUser(user);
        }
    }

    private void loginNormalUser(ParseUser user) {
        // A null argument falls back to the session user.
        if (user == null) {
            user = ParseUser.getCurrentUser();
        }

        // A missing profileComplete field is handled like a first login by fetching Facebook
        // details. An explicit false goes straight to profile editing.
        if (user.get(User.profileComplete) != null) {
            if (user.getBoolean(User.profileComplete)) {
                // Regular users are the mirror of the professional check: a version code of 500 or
                // higher logs them out and shows the upgrade prompt.
                if(MyUtility.getVersionCode() < 500) {
                    BranchCampaignUtils.registerRegularCampaign(getDeviceIdentifier());
                    updateLastLogin(getDeviceIdentifier());
                    MyUtility.checkIfUserSubscribed(null);
                    startActivity(new Intent(LoginActivity.this, HomePageActivity.class));
                    finish();
                    Branch.getInstance().setIdentity(user.getObjectId());
                    mixpanel.identify(user.getObjectId());
                    MyUtility.sendMixPanelProfile(mixpanel);
                } else {
                    logout();
                    Splash.showUpgradeToSuitableApp(LoginActivity.this, false);
                }

            } else {
                goToEditProfileActivity();
            }
        } else {
            if (loader != null) {
                loader.show();
            }
            MyFacebookUtils.updateParseFacebookDetails(AccessToken.getCurrentAccessToken(), this, false, false);
        }
    }

    public void showValidator(String feedBack) {
        final Popup validatorPopup = new Popup(this);
        validatorPopup.setPopupTitle(feedBack);
        validatorPopup.setRightButtonText(getString(R.string.ok));
        validatorPopup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatorPopup.hide();
            }
        });
        // Show Popup
        validatorPopup.show();
    }

    /**
     * Calls the cloud function with an empty parameter map. Its result and any error are ignored.
     */
    private void updateParseFacebookUserForTutorial() {
        Map<String, String> params = new HashMap<String, String>();
        ParseCloud.callFunctionInBackground("addFbUserVideoTutorial", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ParseFacebookUtils needs this result to complete the login started above. Without it the
        // LogInCallback never runs.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void parseUserUpdateSuccessful(boolean seenTutorial) {
        if (loader != null) {
            loader.hide();
        }

        // The tutorial cloud call is fire-and-forget. Profile editing opens either way.
        if(seenTutorial) {
            updateParseFacebookUserForTutorial();
        }
        goToEditProfileActivity();
        Log.i("", "parse user update is successful " + ParseUser.getCurrentUser().get("userImage"));
    }

    private void goToEditProfileActivity() {
        Intent editProfileIntent = getEditProfileIntent(this);
        // If no edit-profile intent is returned, this screen stays open and the user stays logged
        // in.
        if (editProfileIntent != null) {
            editProfileIntent.putExtra(Constants.EDIT_PROFILE_FROM_LOGIN, true);
            startActivity(editProfileIntent);
            finish();
        }
    }

    @Override
    public void parseUserUpdateFailure(Object error) {
        if (loader != null) {
            loader.hide();
        }
    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }
}
