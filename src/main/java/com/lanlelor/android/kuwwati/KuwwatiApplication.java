package com.lanlelor.android.kuwwati;

import android.app.Application;

import com.dordanor.classes.OpenUDID_manager;
import com.facebook.FacebookSdk;
import com.lanlelor.android.utils.MyParseBroadCastReceiver;
import com.lanlelor.android.utils.MyUtility;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.zopim.android.sdk.api.ZopimChat;

import io.branch.referral.Branch;

/**
 * Starts what every part of the app relies on, before any activity, push or call receiver runs.
 */
public class KuwwatiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // First: Constants and ExpandableItemEnum read MyUtility.context when they load.
        MyUtility.context = getApplicationContext();

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        ParseFacebookUtils.initialize(this);

        FacebookSdk.sdkInitialize(getApplicationContext());

        Branch.getAutoInstance(this);

        ZopimChat.init(getString(R.string.zopim_account_key));

        OpenUDID_manager.sync(this);

        // The channels the push notifications are posted on.
        MyParseBroadCastReceiver.initializeNotificationsChannel(this);
    }
}
