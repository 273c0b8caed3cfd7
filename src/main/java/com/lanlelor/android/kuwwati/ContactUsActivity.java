/*
 * Shows a contact form prefilled with the signed-in user's name and email. When send is tapped it
 * checks the inputs, then posts them as JSON through ServiceManager together with device, version
 * and purchase details. Receipt, user id, error message and error code come from the launching
 * intent, so other screens such as the card screen can attach failure details; absent values keep
 * their defaults. The description is sent as a list of unsigned UTF-8 byte values. The service
 * callback picks between an error popup and a success popup that closes the screen.
 */
package com.lanlelor.android.kuwwati;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dordanor.classes.ContactUsObject;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.service.CallBack;
import com.lanlelor.android.service.ServiceManager;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.utils.RootUtil;
import com.lanlelor.android.widgets.Popup;
import com.parse.ParseUser;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends GeneralActivity {

    private TextView name, email, description, send;
    /**
     * Defaults sent when the launching intent omits the matching extra.
     */
    private String receipt = "UNDEFINED";
    private String userId = "UNDEFINED";
    private String errorMessage = "UNDEFINED";
    private int errorCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Extras are read before super.onCreate; getInt yields 0 when no error code was passed.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString(Constants.CONTACT_US_RECEIPT) != null) {
                receipt = extras.getString(Constants.CONTACT_US_RECEIPT);
            }
            if (extras.getString(Constants.CONTACT_US_USER_ID) != null) {
                userId = extras.getString(Constants.CONTACT_US_USER_ID);
            }
            if (extras.getString(Constants.CONTACT_US_ERROR_MESSAGE) != null) {
                errorMessage = extras.getString(Constants.CONTACT_US_ERROR_MESSAGE);
            }
            errorCode = extras.getInt(Constants.CONTACT_US_ERROR_CODE);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_us);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initializeViews();
    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void initializeViews() {
        name = (TextView) findViewById(R.id.input_name);
        email = (TextView) findViewById(R.id.input_email);
        description = (TextView) findViewById(R.id.contact_us_description);
        send = (TextView) findViewById(R.id.contact_us_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtility.hideSoftKeyboard(ContactUsActivity.this);
                if (MyUtility.isNetworkAvailable(ContactUsActivity.this)) {
                    // Checks run in the order network, name, email, description, and only the
                    // first failure is reported; name and description each need at least 3
                    // characters.
                    if (name.getText().toString().length() > 2) {
                        if (MyUtility.isValidEmail(email.getText().toString())) {
                            if (description.getText().toString().length() > 2) {
                                sendContactUs();
                            } else {
                                MyUtility.showToast(getString(R.string.contact_us_invalid_description));
                            }
                        } else {
                            // An empty email gets its own prompt instead of the invalid-email
                            // message.
                            if (email.getText().toString().length() == 0) {
                                MyUtility.showToast(getString(R.string.contact_us_enter_email));
                            } else {
                                MyUtility.showToast(getString(R.string.contact_us_invalid_email));
                            }
                        }
                    } else {
                        MyUtility.showToast(getString(R.string.contact_us_invalid_name));
                    }
                } else {
                    showNoInternetPopup();
                }

            }
        });
        // Prefill is skipped when no user is signed in; Facebook users get their stored Facebook
        // email instead of the account email.
        if (ParseUser.getCurrentUser() != null) {
            name.setText(ParseUser.getCurrentUser().getString(User.fullname));
            if (MyUtility.isUserLoggedInWithFacebook()) {
                email.setText(ParseUser.getCurrentUser().getString(User.facebookEmail));
            } else {
                email.setText(ParseUser.getCurrentUser().getEmail());
            }
        }
    }

    /**
     * Masks each signed byte into 0..255, e.g. byte -61 becomes 195, and boxes each result as an
     * Integer.
     */
    private Object[] toUnsignedValues(byte[] b) {
        Object[] result = new Object[b.length];
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            result[i] = 0x00FF & b[i];
        }
        return result;
    }

    /**
     * Builds the JSON payload, shows the loader and posts it; both callback branches hide the
     * loader.
     */
    private void sendContactUs() {
        try {
            // Stays empty when there is no in-app purchase helper, otherwise Enabled or No
            // Account.
            String inAppStatus = "";
            if (inAppPurchaseUtility != null) {
                if (inAppPurchaseUtility.inAppPurchaseUtilityAvailable) {
                    inAppStatus = "Enabled";
                } else {
                    inAppStatus = "No Account";
                }
            }

            String adStatus = "Ad Not Purchased";
            if (isAdsPurchased) {
                adStatus = "Ad Purchased";
            }
            loader.show();
            JSONObject contactUsObject = new ContactUsObject(this, MyUtility.getLanguageId(),
                    name.getText().toString(), email.getText().toString(),
                    toUnsignedValues(description.getText().toString().getBytes(Charset.forName("UTF-8"))), adStatus,
                    MyUtility.getAvailableMemory(this), inAppStatus, receipt, userId, errorCode, errorMessage
                    , RootUtil.isDeviceRooted()).getObject();

            // Both versions fall back to "0" when mpConfigs is null.
            if (mpConfigs != null) {
                contactUsObject.put("MajorVersion", mpConfigs.getMajorVersion());
                contactUsObject.put("MinorVersion", mpConfigs.getMinorVersion());
            } else {
                contactUsObject.put("MajorVersion", "0");
                contactUsObject.put("MinorVersion", "0");
            }
            contactUsObject.put("DeviceLanguage", Resources.getSystem().getConfiguration().locale.toString());


            new ServiceManager(this, false).sendContactUs(contactUsObject.toString(), new CallBack() {
                @Override
                public void run(Object... arg) {
                    // The service signals failure by passing the string "error" as its first
                    // argument. Anything else counts as success and clears the description.
                    if (arg[0] instanceof String && arg[0].equals("error")) {
                        showErrorPopup();
                        loader.hide();
                    } else {
                        contactUsSucceeded();
                        loader.hide();
                        description.setText("");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats one UTF-16 unit as %u followed by four lowercase hex digits, zero-padded by range,
     * e.g. 'A' (0x41) gives %u0041 and 0x20AC gives %u20ac.
     */
    public static String unicodeEscaped(char ch) {
        if (ch < 0x10) {
            return "%u000" + Integer.toHexString(ch);
        } else if (ch < 0x100) {
            return "%u00" + Integer.toHexString(ch);
        } else if (ch < 0x1000) {
            return "%u0" + Integer.toHexString(ch);
        }
        return "%u" + Integer.toHexString(ch);
    }

    /**
     * Applies the char form to each UTF-16 unit, so a surrogate pair yields two escapes.
     */
    public static String unicodeEscaped(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            sb.append(unicodeEscaped(s.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * Confirming the success popup also leaves the screen through onBackPressed.
     */
    public void contactUsSucceeded() {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.contact_us_succeeded));
        pup.setRightButtonText(getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
                onBackPressed();
            }
        });
        pup.show();
    }

}
