/*
 * Collects a payment card's number, expiry and CVC, and turns a valid card into a Stripe token
 * that is returned to the calling activity. Each field's text watcher calls
 * userInteractedWithViews, which enables the done button only while the three fields together form
 * a valid card, and then copies them into cardObject. The done listener rebuilds a Card from that
 * copy and starts two Stripe requests. The token request either sets the result and finishes, or
 * opens an error popup offering retry or contact. The card source request records the card's 3D
 * Secure status in Parse.
 */
package com.lanlelor.android.kuwwati;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelor.android.raw.CardObject;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.Stripe3DSecureStatus;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.stripe.android.view.CardNumberEditText;
import com.lanlelor.android.widgets.CardPopup;
import com.lanlelor.android.widgets.Popup;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.stripe.android.CardUtils;
import com.stripe.android.SourceCallback;
import com.stripe.android.Stripe;
import com.stripe.android.StripeTextUtils;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceCardData;
import com.stripe.android.model.SourceParams;
import com.stripe.android.model.Token;
import com.stripe.android.view.ExpiryDateEditText;
import com.stripe.android.view.StripeEditText;

public class CardInfoActivity extends GeneralActivity {


    /**
     * Separator counts added to the digit lengths below when sizing the card number field's length
     * filter, e.g. Visa allows 19 + 4 = 23 characters.
     */
    public static final int LENGTH_COMMON_SPACES = 3;
    public static final int LENGTH_AMERICAN_SPACES = 2;
    public static final int LENGTH_VISA_SPACES = 4;

    public static final int LENGTH_COMMON_CARD = 16;
    public static final int LENGTH_AMERICAN_EXPRESS = 15;
    public static final int LENGTH_VISA_CARD = 19;

    public static final int CVC_LENGTH_COMMON = 3;
    public static final int CVC_LENGTH_AMEX = 4;

    /**
     * Store item id from the launching intent, passed back unchanged in the result intent beside
     * the token id.
     */
    private String itemId;
    /**
     * Copy of the last valid field values, written by userInteractedWithViews and read by the done
     * listener; null until the fields first validate.
     */
    private CardObject cardObject;
    private boolean fromPurchaseStore = false;
    private String brand = "Unknown";
    /**
     * Created by whichever of getToken or createCardSource runs first, then shared by both.
     */
    private Stripe stripe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Extras are optional; without them itemId stays null and fromPurchaseStore stays false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            itemId = extras.getString(Constants.STORE_ITEM_ID);
            fromPurchaseStore = extras.getBoolean(Constants.FROM_STORE);
        }
        setContentView(R.layout.activity_card_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        save = (TextView) findViewById(R.id.card_info_done);

        scan = (ImageView) findViewById(R.id.card_info_scan);
        scan.setVisibility(View.GONE);
        expiryInfo = (ImageView) findViewById(R.id.card_info_expiry_info);
        expiryInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CardPopup(CardInfoActivity.this, R.string.card_exp_expiry, R.string.card_desc_expiry
                        , R.drawable.card_expiry_exp).show();
            }
        });
        cvcInfo = (ImageView) findViewById(R.id.card_info_cvc_info);
        cvcInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CardPopup(CardInfoActivity.this, R.string.card_exp_cvc, R.string.card_desc_cvc
                        , R.drawable.card_cvc_exp).show();
            }
        });
        cvcEditText = (StripeEditText) findViewById(R.id.card_info_card_cvc_edit_text);
        cvcEditText.setErrorColor(ContextCompat.getColor(this, R.color.recorder_red_color));
        cvcEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit of any of the three fields re-runs the whole validation, so the done
                // button follows the combined state rather than one field.
                userInteractedWithViews();
            }
        });


        expiryDateEditText = (ExpiryDateEditText) findViewById(R.id.card_info_card_expiry_edit_text);
        expiryDateEditText.setErrorColor(ContextCompat.getColor(this, R.color.recorder_red_color));
        expiryDateEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                userInteractedWithViews();
            }
        });
        cardEditText = (CardNumberEditText) findViewById(R.id.card_info_card_number_edit_text);
        cardEditText.setErrorColor(ContextCompat.getColor(this, R.color.recorder_red_color));
        cardEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-sizes the length filter from the brand guessed on the partial number: Visa
                // allows 23 characters, American Express 17 (15 digits plus 2 separators), and
                // anything else 19 (16 plus 3).
                String brand = CardUtils.getPossibleCardType(s.toString());
                if (brand.equals("Visa")) {
                    cardEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH_VISA_CARD + LENGTH_VISA_SPACES)});
                } else if (brand.equals("American Express")) {
                    cardEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH_AMERICAN_EXPRESS + LENGTH_AMERICAN_SPACES)});
                } else {
                    cardEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH_COMMON_CARD + LENGTH_COMMON_SPACES)});
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                userInteractedWithViews();
            }
        });

    }


    @Override
    public int getAdLayoutId() {
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is routed through onBackPressed so it acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onForeground() {
        super.onForeground();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private TextView save;
    private ImageView scan;
    private ImageView expiryInfo;
    private ImageView cvcInfo;
    private StripeEditText cvcEditText;
    private ExpiryDateEditText expiryDateEditText;
    private CardNumberEditText cardEditText;

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds the card from the stored copy rather than the live fields, and validates
            // again before any network call.
            Card mCard = new Card(cardObject.number, cardObject.month, cardObject.year, cardObject.cvc);
            if (mCard.validateCard()) {
                // Token and source requests are started together; only the token callbacks finish
                // the activity or show an error.
                getToken(mCard);
                createCardSource(mCard);
            }

        }
    };

    /**
     * Enables the done button only when the expiry parses to a month and year and Stripe accepts
     * the number (spaces and hyphens stripped), expiry and CVC together; otherwise it disables it.
     */
    public void userInteractedWithViews() {
        // Null while the expiry text is incomplete or cannot be parsed, which keeps the button
        // disabled without checking the other fields.
        int[] validDateFields = expiryDateEditText.getValidDateFields();
        if (validDateFields != null) {
            int expMonth = validDateFields[0];
            int expYear = validDateFields[1];

            String cardNumber = StripeTextUtils.removeSpacesAndHyphens(cardEditText.getText().toString());

            String cvc = cvcEditText.getText().toString();
            final boolean isTextValid = new Card(cardNumber, expMonth, expYear, cvc).validateCard();
            if (isTextValid) {
                save.setAlpha(1);
                cardObject = new CardObject();
                cardObject.cvc = cvcEditText.getText().toString();
                cardObject.month = validDateFields[0];
                cardObject.year = validDateFields[1];
                // The number is stored as the field shows it, separators included.
                cardObject.number = cardEditText.getText().toString();
                // Attaching the listener is what enables the button; the alpha change is only
                // visual.
                save.setOnClickListener(listener);
            } else {
                // With no listener, taps on the dimmed button do nothing.
                save.setOnClickListener(null);
                save.setAlpha((float) 0.3);
            }
        } else {
            save.setOnClickListener(null);
            save.setAlpha((float) 0.3);
        }
    }

    /**
     * Asks Stripe for a token. On success it returns the token id and item id as RESULT_OK and
     * finishes. On failure it hides the loader and shows the error popup, whose retry calls this
     * method again with the same card.
     */
    private void getToken(final Card mCard) {
        // The isShowing check avoids showing the loader a second time on retry.
        if (loader != null && !loader.isShowing) loader.show();
        if (stripe == null) {
            stripe = new Stripe(this, getString(R.string.com_stripe_publishable_key));
        }

        stripe.createToken(
                mCard,
                new TokenCallback() {
                    public void onSuccess(Token token) {
                        if (loader != null) loader.hide();
                        Intent res = new Intent();
                        res.putExtra(Constants.CARD_INFO_OBJECT, token.getId());
                        res.putExtra(Constants.STORE_ITEM_ID, itemId);
                        setResult(RESULT_OK, res);
                        finish();
                    }

                    public void onError(Exception error) {
                        if (loader != null) loader.hide();
                        showErrorPopup(mCard, error);
                    }
                }
        );
    }

    /**
     * Requests a Stripe card source for the same card; on success the source goes to
     * check3DSecure.
     */
    private void createCardSource(final Card card) {
        if (stripe == null) {
            stripe = new Stripe(this, getString(R.string.com_stripe_publishable_key));
        }
        SourceParams cardSourceParams = SourceParams.createCardParams(card);
        stripe.createSource(
                cardSourceParams,
                new SourceCallback() {
                    @Override
                    public void onSuccess(Source source) {
                        //Send to parse if 3d secure is enabled or not
                        check3DSecure(source);
                    }

                    @Override
                    public void onError(Exception error) {
                    }
                }
        );
    }

    /**
     * Saves the card's 3D Secure status to Parse with the user, app language, device id and
     * platform. Any status other than required or optional is saved as unknown, e.g. a null status
     * fails both equals checks and becomes unknown.
     */
    private void check3DSecure(Source source) {
        SourceCardData data = (SourceCardData) source.getSourceTypeModel();
        String status = data.getThreeDSecureStatus();
        if (!"required".equals(status) && !"optional".equals(status)) {
            status = "unknown";
        }

        ParseObject object = new ParseObject(DatabaseTables.Stripe3DSecureStatus);
        object.put(Stripe3DSecureStatus.status, status);
        object.put(Stripe3DSecureStatus.user_obj, ParseUser.getCurrentUser());
        object.put(Stripe3DSecureStatus.appLanguage, MyUtility.getLanguageCode(MyUtility.getLanguageId()));
        object.put(Stripe3DSecureStatus.deviceIdentifier, getDeviceIdentifier());
        object.put(Stripe3DSecureStatus.deviceType, "ANDROID");
        // Saved asynchronously with no callback, so the token flow never waits on it.
        object.saveInBackground();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getData() != null) {
            Uri uri = intent.getData();
            if (uri.getQuery() != null) {
                Log.i("", "");
            }
        }
    }

    private void redirect3DAuthorization(Source source) {
        String redirectUrl = source.getRedirect().getUrl();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
        startActivity(intent);
    }

    /**
     * Popup for a failed token request. The right button opens ContactUsActivity with the current
     * user's id and the error text. The left button retries only the token request, not the source
     * request.
     */
    public void showErrorPopup(final Card card, final Exception e) {
        final Popup errorPopup = new Popup(CardInfoActivity.this);
        errorPopup.setPopupTitle(getString(R.string.error_occured));
        errorPopup.setRightButtonText(getString(R.string.call_us));
        errorPopup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CardInfoActivity.this, ContactUsActivity.class);
                intent.putExtra(Constants.CONTACT_US_USER_ID, ParseUser.getCurrentUser().getObjectId());
                if (e != null) {
                    // ContactUsActivity receives "Stripe: " followed by the exception message;
                    // when e is null the extra is left out and that screen keeps its default.
                    intent.putExtra(Constants.CONTACT_US_ERROR_MESSAGE, "Stripe: " + e.getMessage());
                }
                startActivity(intent);
                errorPopup.hide();
            }
        });
        errorPopup.setLeftButtonText(getString(R.string.retry));
        errorPopup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorPopup.hide();
                // Retries with the card captured when the popup was built, not with the current
                // field values.
                getToken(card);
            }
        });
        errorPopup.show();

    }

}
