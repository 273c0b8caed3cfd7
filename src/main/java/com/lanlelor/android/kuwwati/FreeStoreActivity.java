/*
 * Builds a screen of reward rows, each switched on by a flag in the first FreeStoreConfig record
 * read from Parse, where the user can invite friends or share a link on Facebook or Twitter.
 * onCreate fetches the default config first and, whether that fetch succeeds or fails, then
 * queries the free-store config; addViews turns each true flag into a FreeStoreItem row with its
 * own click handler. A finished share comes back through the Facebook share callback,
 * onActivityResult or the Observer update. A register method then saves a Parse row keyed by
 * device identifier and language, and shows a bonus, "only once" or retry popup depending on the
 * save result. currentFacebookShare and currentTwitterShare record which row started the pending
 * share, so the shared callbacks know which table to write.
 */
package com.lanlelor.android.kuwwati;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.lanlelor.android.raw.AnalyticEvents;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.Errors;
import com.lanlelor.android.raw.Listeners.QueryListener;
import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.DefaultConfig;
import com.lanlelor.android.raw.database.FacebookInvite;
import com.lanlelor.android.raw.database.FreeStoreConfig;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.utils.AnalyticsUtils;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.utils.TwitterShareObservable;
import com.lanlelor.android.widgets.FreeStoreItem;
import com.lanlelor.android.widgets.Popup;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so twitterShareObservable can call update(); loader and getDeviceIdentifier,
 * used throughout, are inherited because this class does not declare them.
 */
public class FreeStoreActivity extends GeneralActivity implements Observer {

    /**
     * Static, so code outside this activity can reach it. Each onCreate replaces it with a fresh
     * instance, so only the most recently created activity is subscribed through this field.
     */
    public static TwitterShareObservable twitterShareObservable;
    private TwitterLoginButton loginButton;
    /**
     * A non-null session lets the Twitter rows open the composer at once. When it is null, a click
     * goes through the hidden login button first, and that button's success callback stores the
     * new session here.
     */
    private TwitterSession twitterSession;

    /**
     * Counts startup loads in flight; the loader is hidden only when a load callback brings this
     * back to zero.
     */
    private int loaderCount = 0;
    private LinearLayout parentLayout;

    private FreeStoreItem fyberItem;
    private FreeStoreItem vungleItem;
    private int vungleCurrentStat = 0;
    private int sponsorPayStat = 0;

    /**
     * Stays null until the first Facebook share dialog is built, which is why onActivityResult
     * checks it before forwarding.
     */
    private CallbackManager shareCallbackManager;
    private ShareDialog shareDialog;

    /**
     * Shared by the app-invite and game-request dialogs. Each of them overwrites it, so only the
     * dialog created last receives results forwarded from onActivityResult.
     */
    private CallbackManager inviteCallbackManager;
    private GameRequestDialog requestDialog;

    private boolean resumedFromVungle = false;

    /**
     * Set when a Facebook share row is clicked and read in the share callback to choose the table.
     * It stays null until a row is clicked.
     */
    private String currentFacebookShare;
    /**
     * Starts empty rather than null, so the equals checks in the login callback, onActivityResult
     * and update run safely and match nothing before a Twitter row is clicked.
     */
    private String currentTwitterShare = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_store);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        twitterShareObservable = new TwitterShareObservable();
        // Reuses a session the Twitter SDK already holds, so a user who logged in earlier goes
        // straight to the composer.
        twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        initializeLoginButton();

        parentLayout = (LinearLayout) findViewById(R.id.free_store_parent_layout);

        // The loader is shown and the counter raised before the async fetch; the matching
        // decrement happens in getFreeStoreConfigs' callback.
        loader.show();
        loaderCount++;
        MyUtility.fetchDefaultConfig(new QueryListener() {
            @Override
            public void querySuccessful(Object result) {
                // Both outcomes continue with the free-store query, so a failed default-config
                // fetch does not block the screen from loading its rows.
                getFreeStoreConfigs();
            }

            @Override
            public void queryError(Object result) {
                getFreeStoreConfigs();
            }
        });

        // Subscribes after the observable has been created above, so update() can record a Twitter
        // share made from this screen.
        twitterShareObservable.addObserver(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // After handling Home, the call still falls through to the base class and returns whatever
        // it returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // java.util.Observable.deleteObserver ignores an observer it does not hold, so repeating
        // this in onDestroy has no effect the second time.
        MyUtility.pushObservable.deleteObserver(this);
    }

    private void initializeLoginButton() {
        loginButton = (TwitterLoginButton) findViewById(R.id.login_button);
        // When login succeeds, the share that triggered the login is resumed, with
        // currentTwitterShare choosing the text. Failure is ignored, so the user stays on the
        // screen with no message.
        loginButton.setCallback(new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                twitterSession = result.data;
                if (currentTwitterShare.equals(FreeStoreConfig.twitterShare)) {
                    shareOnTwitter(getString(R.string.share_text_twitter_small) + " " + getString(R.string.twitter_share_url));
                } else if (currentTwitterShare.equals(FreeStoreConfig.twitterVideoShare)) {
                    // The video text is the body, a space, then the URL, chosen by language id. A
                    // language other than Arabic, English or Turkey matches no branch, so no
                    // composer opens.
                    if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue()) {
                        shareOnTwitter(DefaultConfig.twitterAndroidShareVideoBody + " " + DefaultConfig.twitterAndroidShareVideoUrl);
                    } else if (MyUtility.getLanguageId() == MpLanguages.English.getValue()) {
                        shareOnTwitter(DefaultConfig.twitterAndroidShareVideoBodyEn + " " + DefaultConfig.twitterAndroidShareVideoUrlEn);
                    } else if (MyUtility.getLanguageId() == MpLanguages.Turkey.getValue()) {
                        shareOnTwitter(DefaultConfig.twitterAndroidShareVideoBodyTr + " " + DefaultConfig.twitterAndroidShareVideoUrlTr);
                    }

                }
            }

            @Override
            public void failure(TwitterException exception) {

            }
        });
    }

    /**
     * Reads the first row of the FreeStoreConfig table in the background; its boolean fields
     * decide which rows addViews builds.
     */
    private void getFreeStoreConfigs() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(DatabaseTables.FreeStoreConfig);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                // Only the first response after onCreate takes the count from one to zero and
                // hides the loader. A retry from the popup calls this method again without raising
                // the count or showing the loader.
                loaderCount--;
                if (loaderCount == 0) {
                    loader.hide();
                }
                // A query error and a missing row are handled the same way: both show the retry
                // popup and build no rows.
                if (e == null) {
                    if (object != null) {
                        Log.i("", "the response is configs ");
                        addViews(object);
                    } else {
                        showRetryPopup();
                    }
                } else {
                    showRetryPopup();
                }
            }

        });
    }

    /**
     * The left button hides the popup and re-runs the config query. The right button finishes the
     * activity, so the user cannot stay on an empty screen without retrying.
     */
    private void showRetryPopup() {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.error_occured));
        pup.setLeftButtonText(getString(R.string.retry));
        pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
                getFreeStoreConfigs();
            }
        });
        pup.setRightButtonText(getString(R.string.back));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                pup.hide();
            }
        });
        pup.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the saved language's locale on every resume, because the game-request flow
        // switches the locale to English while its dialog is open.
        MyUtility.setLocale(MyUtility.getStringLocaleDependingOnLanguage(MyUtility.getLanguageId()), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyUtility.pushObservable.deleteObserver(this);
    }

    /**
     * Clearing first means a repeated call, for example after a retry, replaces the rows instead
     * of duplicating them. Rows are added in a fixed order (invite, Facebook share, Twitter share,
     * Facebook video, Twitter video), each only when its flag is true; Parse getBoolean returns
     * false for a missing key.
     */
    private void addViews(ParseObject object) {
        parentLayout.removeAllViews();

        if (object.getBoolean(FreeStoreConfig.facebookInvite)) {
            FreeStoreItem item = new FreeStoreItem(this);
            // The badge shows the same DefaultConfig bonus that showSocialCompletion reports when
            // the matching save succeeds.
            item.setBatch(DefaultConfig.facebookInviteBonus);
            item.setTitle(getString(R.string.free_store_facebook_invite));
            item.setDescription(getString(R.string.free_store_facebook_invite_description));
            item.getVideoLayout().setVisibility(View.GONE);
            item.setImageRes(R.drawable.free_store_fb_invite);
            // The item attaches itself to parentLayout here, so the order of these blocks is the
            // on-screen order.
            item.addView(parentLayout);
            item.enable();
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The invite row opens the app-invite dialog, whose callbacks only log, so
                    // this path never saves a record or grants a bonus.
                    showInviteDialog();
                }
            });
        }

        if (object.getBoolean(FreeStoreConfig.facebookShare)) {
            FreeStoreItem item = new FreeStoreItem(this);
            item.setBatch(DefaultConfig.facebookShareBonus);
            item.setTitle(getString(R.string.free_store_facebook_share_title));
            item.setDescription(getString(R.string.free_store_facebook_share_description));
            item.getVideoLayout().setVisibility(View.GONE);
            item.setImageRes(R.drawable.free_store_fb_share);
            item.addView(parentLayout);
            item.enable();
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share is offered only when the Facebook app package is installed;
                    // otherwise a popup tells the user.
                    if (MyUtility.isAppInstalled(FreeStoreActivity.this, "com.facebook.katana")) {
                        // Must be set before the dialog opens, because onSuccess reads it to
                        // decide between the app-share and video-share records.
                        currentFacebookShare = FreeStoreConfig.facebookShare;
                        showFacebookShareDialog(getString(R.string.facebook_share_url));
                    } else {
                        installApplication(getString(R.string.no_facebook));
                    }
                }
            });
        }

        if (object.getBoolean(FreeStoreConfig.twitterShare)) {
            FreeStoreItem item = new FreeStoreItem(this);
            item.setBatch(DefaultConfig.twitterShareBonus);
            item.setTitle(getString(R.string.free_store_twitter_share_title));
            item.setDescription(getString(R.string.free_store_twitter_share_description));
            item.getVideoLayout().setVisibility(View.GONE);
            item.setImageRes(R.drawable.free_store_twitter_share);
            item.addView(parentLayout);
            item.enable();
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the install and session checks, so the login callback and
                    // onActivityResult know the pending type even if login comes first.
                    currentTwitterShare = FreeStoreConfig.twitterShare;
                    if (MyUtility.isAppInstalled(FreeStoreActivity.this, "com.twitter.android")) {
                        if (twitterSession != null) {
                            shareOnTwitter(getString(R.string.share_text_twitter_small) + " " + getString(R.string.twitter_share_url));
                        } else {
                            // Starts the Twitter login flow; its success callback then calls
                            // shareOnTwitter with the same text built here.
                            loginButton.performClick();
                        }
                    } else {
                        installApplication(getString(R.string.no_twitter));
                    }
                }
            });
        }

        if (object.getBoolean(FreeStoreConfig.facebookVideoShare)) {
            FreeStoreItem item = new FreeStoreItem(this);
            item.setBatch(DefaultConfig.facebookVideoShareBonus);
            item.setTitle(getString(R.string.free_store_facebook_link_share_title));
            item.setDescription(getString(R.string.free_store_facebook_video_description));
            item.getVideoLayout().setVisibility(View.GONE);
            item.setImageRes(R.drawable.free_store_fb_link);
            item.addView(parentLayout);
            item.enable();
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyUtility.isAppInstalled(FreeStoreActivity.this, "com.facebook.katana")) {
                        currentFacebookShare = FreeStoreConfig.facebookVideoShare;
                        // The video URL is picked by language; for any language other than the
                        // three listed, no dialog opens.
                        if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue()) {
                            showFacebookShareDialog(DefaultConfig.facebookAndroidShareVideoUrl);
                        } else if (MyUtility.getLanguageId() == MpLanguages.English.getValue()) {
                            showFacebookShareDialog(DefaultConfig.facebookAndroidShareVideoUrlEn);
                        } else if (MyUtility.getLanguageId() == MpLanguages.Turkey.getValue()) {
                            showFacebookShareDialog(DefaultConfig.facebookAndroidShareVideoUrlTr);
                        }
                    } else {
                        installApplication(getString(R.string.no_facebook));
                    }
                }
            });
        }

        if (object.getBoolean(FreeStoreConfig.twitterVideoShare)) {
            FreeStoreItem item = new FreeStoreItem(this);
            item.setBatch(DefaultConfig.twitterVideoShareBonus);
            item.setTitle(getString(R.string.free_store_twitter_link_share_title));
            item.setDescription(getString(R.string.free_store_twitter_video_description));
            item.getVideoLayout().setVisibility(View.GONE);
            item.setImageRes(R.drawable.free_store_twitter_link);
            item.addView(parentLayout);
            item.enable();
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyUtility.isAppInstalled(FreeStoreActivity.this, "com.twitter.android")) {
                        // Set only after the install check passes, and before the session check,
                        // so a login started below resumes as a video share.
                        currentTwitterShare = FreeStoreConfig.twitterVideoShare;
                        if (twitterSession != null) {
                            if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue()) {
                                shareOnTwitter(DefaultConfig.twitterAndroidShareVideoBody + " " + DefaultConfig.twitterAndroidShareVideoUrl);
                            } else if (MyUtility.getLanguageId() == MpLanguages.English.getValue()) {
                                shareOnTwitter(DefaultConfig.twitterAndroidShareVideoBodyEn + " " + DefaultConfig.twitterAndroidShareVideoUrlEn);
                            } else if (MyUtility.getLanguageId() == MpLanguages.Turkey.getValue()) {
                                shareOnTwitter(DefaultConfig.twitterAndroidShareVideoBodyTr + " " + DefaultConfig.twitterAndroidShareVideoUrlTr);
                            }
                        } else {
                            loginButton.performClick();
                        }
                    } else {
                        installApplication(getString(R.string.no_twitter));
                    }
                }
            });
        }
    }

    /**
     * Shows a one-button popup with a fixed title string; OK only hides it.
     */
    public void showAdNotAvailablePopup() {
        final Popup errorPopup = new Popup(this);
        errorPopup.setPopupTitle("\u0644\u064a\u0633 \u0647\u0646\u0627\u0644\u0643 \u0641\u064a\u062f\u064a\u0648 \u0645\u062a\u0648\u0641\u0631 \u062d\u0627\u0644\u064a\u0627\u064b");
        errorPopup.setRightButtonText(getString(R.string.ok));
        errorPopup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorPopup.hide();
            }
        });
        errorPopup.show();
    }

    /**
     * A new CallbackManager and ShareDialog are made for each share, so results forwarded from
     * onActivityResult reach the newest dialog. Only onSuccess records anything, and what it
     * records depends on currentFacebookShare; cancel and error just log.
     */
    private void initializeFacebookShareDialog() {
        shareCallbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(shareCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (currentFacebookShare.equals(FreeStoreConfig.facebookShare)) {
                    AnalyticsUtils.sendEvent(AnalyticEvents.FreeStoreShareAppFacebook, null);
                    registerFacebookShare();
                } else if (currentFacebookShare.equals(FreeStoreConfig.facebookVideoShare)) {
                    AnalyticsUtils.sendEvent(AnalyticEvents.FreeStoreShareVideoFacebook, null);
                    registerFacebookVideoShare();
                }
                Log.i("", "the share status is success " + result.getPostId());
            }

            @Override
            public void onCancel() {
                Log.i("", "the share status is cancel ");
            }

            @Override
            public void onError(FacebookException error) {
                Log.i("", "the share status is error " + error.getMessage());
            }
        });
    }

    private void showFacebookShareDialog(String shareURL) {
        // When the dialog cannot show link content, the method returns silently with no popup.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            initializeFacebookShareDialog();
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareURL))
                    .build();
            // Users logged in with Facebook get the dialog's default mode; all other users are
            // sent to FEED mode.
            if (MyUtility.isUserLoggedInWithFacebook()) {
                shareDialog.show(content);
            } else {
                shareDialog.show(content, ShareDialog.Mode.FEED);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login button sees every result first, so a Twitter login started from a row
        // completes whatever the request code is.
        loginButton.onActivityResult(requestCode, resultCode, data);
        // Constants.TWITTER_SHARE results record a share type based on currentTwitterShare. The
        // native Facebook request code always records a video share. Any other code goes to
        // whichever Facebook callback managers exist.
        if (requestCode == Constants.TWITTER_SHARE) {
            if (resultCode == RESULT_OK) {
                if (currentTwitterShare.equals(FreeStoreConfig.twitterShare)) {
                    AnalyticsUtils.sendEvent(AnalyticEvents.FreeStoreShareAppTwitter, null);
                    registerTwitterShare();
                } else if (currentTwitterShare.equals(FreeStoreConfig.twitterVideoShare)) {
                    AnalyticsUtils.sendEvent(AnalyticEvents.FreeStoreShareVideoTwitter, null);
                    registerTwitterVideoShare();
                }
            }
        } else if (requestCode == Constants.FACEBOOK_NATIVE_SHARE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                AnalyticsUtils.sendEvent(AnalyticEvents.FreeStoreShareVideoFacebook, null);
                registerFacebookVideoShare();
            }
        } else {
            // The null checks are needed because these managers exist only after a share or invite
            // dialog has been opened.
            if (shareCallbackManager != null) {
                shareCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
            if (inviteCallbackManager != null) {
                inviteCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
        Log.i("", "the request code: " + requestCode + " " + resultCode);
    }

    /**
     * Creates the invite CallbackManager even when AppInviteDialog.canShow() is false; in that
     * case nothing else happens and no message is shown.
     */
    private void showInviteDialog() {
        inviteCallbackManager = CallbackManager.Factory.create();
        if (AppInviteDialog.canShow()) {
            AppInviteDialog dialog = new AppInviteDialog(this);
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(getString(R.string.facebook_invite_url))
                    .setPreviewImageUrl("http://share.example/sharelogo.png")
                    .build();

            dialog.registerCallback(inviteCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    Log.i("", "the result of invite is success: " + result.getData());
                }

                @Override
                public void onCancel() {
                    Log.i("", "the result of invite is cancel: ");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.i("", "the result of invite is error: " + error.getMessage());
                }
            });


            AppInviteDialog.show(this, content);
        }
    }

    /**
     * Every outcome restores the locale of the saved language, undoing the English locale that
     * showInviteGameDialog sets. Only onSuccess sends analytics and passes the result on to
     * registerInvitation.
     */
    private void initializeFacebookInviteGameDialog() {

        inviteCallbackManager = CallbackManager.Factory.create();
        requestDialog = new GameRequestDialog(this);

        requestDialog.registerCallback(inviteCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {

            public void onSuccess(GameRequestDialog.Result result) {
                android.util.Log.i("", "the game invite result is: " + result.getRequestRecipients());
                MyUtility.setLocale(MyUtility.getStringLocaleDependingOnLanguage(MyUtility.getLanguageId()), FreeStoreActivity.this);
                AnalyticsUtils.sendEvent(AnalyticEvents.FreeStoreInviteFBFriends, null);
                registerInvitation(result);
            }

            public void onCancel() {
                android.util.Log.i("", "the game invite result is: cancel");
                MyUtility.setLocale(MyUtility.getStringLocaleDependingOnLanguage(MyUtility.getLanguageId()), FreeStoreActivity.this);
            }

            public void onError(FacebookException error) {
                android.util.Log.i("", "the game invite result is: error " + error.getMessage());
                MyUtility.setLocale(MyUtility.getStringLocaleDependingOnLanguage(MyUtility.getLanguageId()), FreeStoreActivity.this);
            }
        });
    }

    /**
     * A null result, a null recipient list, or fewer recipients than Constants.INVITETHREASHOLD
     * shows the threshold popup and saves nothing. For example, with a threshold of 5, inviting 3
     * friends stops here.
     */
    private void registerInvitation(final GameRequestDialog.Result result) {
        if (result == null || result.getRequestRecipients() == null ||
                result.getRequestRecipients().size() < Constants.INVITETHREASHOLD) {
            showInviteThreasholdPopup();
            return;
        }

        if (loader != null) {
            loader.show();
        }

        // Saves the recipient ids, their count, the request id, the device identifier and the
        // language code, so the record ties the invite to this device.
        ParseObject object = new ParseObject(DatabaseTables.FacebookInvite);
        object.put(FacebookInvite.friendsIDs, result.getRequestRecipients());
        object.put(FacebookInvite.friendsNumber, result.getRequestRecipients().size());
        object.put(FacebookInvite.invitationId, result.getRequestId());
        object.put(User.deviceIdentifier, getDeviceIdentifier());
        object.put(User.appLanguage, MyUtility.getLanguageCode(MyUtility.getLanguageId()));
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (loader != null) {
                    loader.hide();
                }
                if (e == null) {
                    showSocialCompletion(DefaultConfig.facebookInviteBonus);
                } else {
                    // A validation error, or a script error whose message equals the
                    // ValidationErrorFix value, both show the only-once popup with the invite day
                    // offset. Any other error offers a retry that re-runs this method with the
                    // same result. The return in the script branch skips the log line below.
                    if (e.getCode() == ParseException.VALIDATION_ERROR) {
                        showWeAddOnlyOnce(DefaultConfig.facebookInviteDaysOffset);
                    } else if (e.getCode() == ParseException.SCRIPT_ERROR &&
                            e.getMessage().equals(String.valueOf(Errors.ValidationErrorFix.getValue()))) {
                        showWeAddOnlyOnce(DefaultConfig.facebookInviteDaysOffset);
                        return;
                    } else {
                        retrySocialRegistration(new Runnable() {
                            @Override
                            public void run() {
                                registerInvitation(result);
                            }
                        });
                    }
                    Log.i("", "the error in invitation is: " + e.getCode() + " " + e.getMessage());
                }
            }
        });
    }

    private void showSocialCompletion(double amount) {
        final Popup pup = new Popup(this);
        // The ##value## placeholder is replaced with the bonus amount formatted with currency by
        // MyUtility.
        pup.setPopupTitle(getString(R.string.purchase_successful).replace("##value##", MyUtility.getPriceWithCurrency(this, amount)));
        pup.setRightButtonText(getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.show();
    }

    /**
     * Shows only a popup with the given title and an OK button; no install or store page is
     * opened.
     */
    private void installApplication(String popupTitle) {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(popupTitle);
        pup.setRightButtonText(getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.show();
    }

    /**
     * Retry hides the popup, then runs the given runnable, which builds a new ParseObject and
     * saves it again. Cancel finishes the activity.
     */
    private void retrySocialRegistration(final Runnable retryRunnable) {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.error_occured));
        pup.setLeftButtonText(getString(R.string.retry));
        pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
                retryRunnable.run();
            }
        });
        pup.setRightButtonText(getString(R.string.cancel));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                pup.hide();
            }
        });
        pup.show();
    }

    private void showWeAddOnlyOnce(int daysNumber) {
        final Popup pup = new Popup(this);
        // daysNumber picks the plural form and also fills it: 1 gives the singular text, 7 gives
        // the plural text with 7. That phrase then replaces ##value##.
        pup.setPopupTitle(getString(R.string.free_store_thanks_only_once).replace("##value##", getResources().getQuantityString(R.plurals.days_text, daysNumber, daysNumber)));
        pup.setRightButtonText(getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.show();
    }

    /**
     * Follows the same save and error pattern as registerInvitation, but writes to the
     * FacebookShare table and uses the Facebook share bonus and day offset. It has no recipient
     * threshold.
     */
    private void registerFacebookShare() {
        if (loader != null) {
            loader.show();
        }

        ParseObject object = new ParseObject(DatabaseTables.FacebookShare);
        object.put(User.appLanguage, MyUtility.getLanguageCode(MyUtility.getLanguageId()));
        object.put(User.deviceIdentifier, getDeviceIdentifier());
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (loader != null) {
                    loader.hide();
                }

                if (e == null) {
                    showSocialCompletion(DefaultConfig.facebookShareBonus);
                } else {
                    if (e.getCode() == ParseException.VALIDATION_ERROR) {
                        showWeAddOnlyOnce(DefaultConfig.facebookShareDaysOffset);
                    } else if (e.getCode() == ParseException.SCRIPT_ERROR &&
                            e.getMessage().equals(String.valueOf(Errors.ValidationErrorFix.getValue()))) {
                        showWeAddOnlyOnce(DefaultConfig.facebookShareDaysOffset);
                    } else {
                        retrySocialRegistration(new Runnable() {
                            @Override
                            public void run() {
                                registerFacebookShare();
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * Unlike the app-share and invite paths, this one offers no retry: every error code ends in
     * the only-once popup with the video day offset.
     */
    private void registerFacebookVideoShare() {
        if (loader != null) {
            loader.show();
        }

        ParseObject object = new ParseObject(DatabaseTables.FacebookVideoShare);
        object.put(User.appLanguage, MyUtility.getLanguageCode(MyUtility.getLanguageId()));
        object.put(User.deviceIdentifier, getDeviceIdentifier());
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (loader != null) {
                    loader.hide();
                }

                if (e == null) {
                    showSocialCompletion(DefaultConfig.facebookVideoShareBonus);
                } else {
                    if (e.getCode() == ParseException.VALIDATION_ERROR) {
                        showWeAddOnlyOnce(DefaultConfig.facebookVideoShareDaysOffset);
                    } else if (e.getCode() == ParseException.SCRIPT_ERROR &&
                            e.getMessage().equals(String.valueOf(Errors.ValidationErrorFix.getValue()))) {
                        showWeAddOnlyOnce(DefaultConfig.facebookVideoShareDaysOffset);
                    } else {
                        showWeAddOnlyOnce(DefaultConfig.facebookVideoShareDaysOffset);
                    }
                }

            }
        });
    }

    /**
     * Same pattern as registerFacebookShare, but writes to the TwitterShare table and uses the
     * Twitter share bonus and offset, with a retry on unrecognised errors.
     */
    private void registerTwitterShare() {
        if (loader != null) {
            loader.show();
        }

        ParseObject object = new ParseObject(DatabaseTables.TwitterShare);
        object.put(User.appLanguage, MyUtility.getLanguageCode(MyUtility.getLanguageId()));
        object.put(User.deviceIdentifier, getDeviceIdentifier());
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (loader != null) {
                    loader.hide();
                }

                if (e == null) {
                    showSocialCompletion(DefaultConfig.twitterShareBonus);
                } else {
                    if (e.getCode() == ParseException.VALIDATION_ERROR) {
                        showWeAddOnlyOnce(DefaultConfig.twitterShareDaysOffset);
                    } else if (e.getCode() == ParseException.SCRIPT_ERROR &&
                            e.getMessage().equals(String.valueOf(Errors.ValidationErrorFix.getValue()))) {
                        showWeAddOnlyOnce(DefaultConfig.twitterShareDaysOffset);
                    } else {
                        retrySocialRegistration(new Runnable() {
                            @Override
                            public void run() {
                                registerTwitterShare();
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * Like registerFacebookVideoShare, every failure here shows the only-once popup and offers no
     * retry.
     */
    private void registerTwitterVideoShare() {
        if (loader != null) {
            loader.show();
        }

        ParseObject object = new ParseObject(DatabaseTables.TwitterVideoShare);
        object.put(User.appLanguage, MyUtility.getLanguageCode(MyUtility.getLanguageId()));
        object.put(User.deviceIdentifier, getDeviceIdentifier());
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (loader != null) {
                    loader.hide();
                }

                if (e == null) {
                    showSocialCompletion(DefaultConfig.twitterVideoShareBonus);
                } else {
                    if (e.getCode() == ParseException.VALIDATION_ERROR) {
                        showWeAddOnlyOnce(DefaultConfig.twitterVideoShareDaysOffset);
                    } else if (e.getCode() == ParseException.SCRIPT_ERROR &&
                            e.getMessage().equals(String.valueOf(Errors.ValidationErrorFix.getValue()))) {
                        showWeAddOnlyOnce(DefaultConfig.twitterVideoShareDaysOffset);
                    } else {
                        showWeAddOnlyOnce(DefaultConfig.twitterVideoShareDaysOffset);
                    }
                }

            }
        });
    }

    public void showInviteThreasholdPopup() {
        final Popup errorPopup = new Popup(this);
        // ##num## is replaced with INVITETHREASHOLD formatted in the current locale's number
        // style.
        errorPopup.setPopupTitle(getString(R.string.invitation_threashold).replace("##num##",
                MyUtility.getNumberInLocaleFormat(Constants.INVITETHREASHOLD)));
        errorPopup.setRightButtonText(getString(R.string.ok));
        errorPopup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorPopup.hide();
            }
        });
        errorPopup.show();
    }

    private void showInviteGameDialog() {
        // Switches to the English locale before the request dialog opens; each callback of that
        // dialog switches back to the saved language.
        MyUtility.setLocale(MyUtility.getStringLocaleDependingOnLanguage(MpLanguages.English.getValue()), this);
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(getInviteTitle())
                .setMessage("Hello Download this wonderful app")
                .build();

        // Must run before requestDialog.show, because requestDialog stays null until this
        // initialises it.
        initializeFacebookInviteGameDialog();

        requestDialog.show(content);
    }

    private String getInviteTitle() {
        // Arabic gets the Arabic subject string; every other language gets the English one.
        if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue()) {
            return getString(R.string.app_subject_ar);
        } else {
            return getString(R.string.app_subject_en);
        }
    }

    public void shareOnTwitter(String shareText) {

        // The composer is given the current session, which may still be null if this method is
        // called before login completes.
        final Intent intent = new ComposerActivity.Builder(FreeStoreActivity.this)
                .session(twitterSession)
                .text(shareText)
                .createIntent();

        // Started with startActivity, so no result for it reaches onActivityResult. Recording the
        // share is left to update() when twitterShareObservable notifies.
        startActivity(intent);

    }

    /**
     * Ignores both the observable and its argument. It records a share only according to
     * currentTwitterShare, and does nothing when no Twitter row has been clicked.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (currentTwitterShare.equals(FreeStoreConfig.twitterShare)) {
            AnalyticsUtils.sendEvent(AnalyticEvents.FreeStoreShareAppTwitter, null);
            registerTwitterShare();
        } else if (currentTwitterShare.equals(FreeStoreConfig.twitterVideoShare)) {
            AnalyticsUtils.sendEvent(AnalyticEvents.FreeStoreShareVideoTwitter, null);
            registerTwitterVideoShare();
        }
    }
}
