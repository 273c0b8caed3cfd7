/*
 * Shows a profile form for the current Parse user, prefilled from a passed User object, and saves
 * it back to that user. onCreate reads mode flags from the intent extras and then calls
 * initializeViews, which inflates the form, binds the stored values and wires the listeners. On
 * save, Facebook users are validated and saved directly through saveFacebookParseUser. Other users
 * go through saveNormalUser, which validates, uploads a newly chosen image if there is one, and
 * then saves. Both paths write the form through fillParseUser, and showSaveFinishPopup then
 * decides which screen comes next. A Facebook refresh reports back through the
 * ParseUserUpdateListener callbacks at the end of the class.
 */
package com.lanlelor.android.kuwwati;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphResponse;
import com.lanlelor.android.adapters.CountryDropDownAdapter;
import com.lanlelor.android.raw.AnalyticEvents;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.Country;
import com.lanlelor.android.raw.Gender;
import com.lanlelor.android.raw.Listeners.ParseUserUpdateListener;
import com.lanlelor.android.raw.UploadEnum;
import com.lanlelor.android.raw.database.objects.User;
import com.lanlelor.android.utils.AnalyticsUtils;
import com.lanlelor.android.utils.DatePickerUtils;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyFacebookUtils;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.Popup;
import com.lanlelor.android.widgets.UploadProfileImageView;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import io.branch.referral.Branch;

import java.util.ArrayList;
import java.util.Locale;

public class EditProfileActivityNew extends GeneralActivity implements ParseUserUpdateListener {
    private View userProfileImageLayout;

    /**
     * User passed in the intent extras; it is used only to prefill the form, while saving writes
     * to ParseUser.getCurrentUser().
     */
    private User userData;

    /**
     * Mode flags read from the intent extras in onCreate; they decide which views show, which
     * validation runs on save and where the finish popup leads.
     */
    private boolean fromLogin = false;
    private boolean viewProfile = false;
    private boolean completeProfile = false;
    private boolean isSignup = false;
    private boolean addPhoneNumber = false;
    /**
     * Read once in onCreate; it picks the save path, which email field is written, and whether the
     * profile image can be chosen.
     */
    private boolean isFacebookUser;

    private TextWatcher phoneWatcher = null;

    private TextView saveButton;
    private ImageView editProfileAddImage;

    private TextView termsOfUseText;
    private View termsOfUseApp;
    private View updateFacebook;
    private CheckBox termsOfUseCheckBox;

    private Spinner addressSpinner;
    private Spinner phoneSpinner;
    private UploadProfileImageView profileImage;
    private CountryDropDownAdapter addressAdapter, phoneAdapter;
    private DatePickerUtils dateOfBirthPicker;
    private TextView dateOfBirth;
    private View genderLayout;
    private TextView genderText;
    private ImageView genderImage;

    private EditText name;
    private EditText email;
    private EditText phoneNumber;
    private TextView phoneCode;

    /**
     * Male is the default, so a user with no stored sex, or any value other than the female name,
     * is shown and saved as male.
     */
    private Gender userGender = Gender.Male;

    private BottomSheetDialog mBottomSheetDialog;
    private View mSheetView;

    /**
     * When true, the next phone spinner selection does not overwrite the phone code text, and the
     * flag then resets to false.
     */
    private boolean disableInitialPhoneSpinnerSelection = false;

    private ViewStub dataViewStub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate and initializeViews because the view setup
        // reads these flags.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userData = extras.getParcelable(Constants.USER_OBJECT);
            fromLogin = extras.getBoolean(Constants.EDIT_PROFILE_FROM_LOGIN);
            viewProfile = extras.getBoolean(Constants.VIEW_PROFILE);
            completeProfile = extras.getBoolean(Constants.COMPLETE_PROFILE);
            addPhoneNumber = extras.getBoolean(Constants.ADD_PHONE_NUMBER);
            isSignup = extras.getBoolean(Constants.EDIT_PROFILE_SIGNUP);
        }

        isFacebookUser = MyUtility.isUserLoggedInWithFacebook();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dataViewStub = (ViewStub) findViewById(R.id.view_stub_profile);
        initializeViews();

        // These blocks run in order, so a later match overrides an earlier one; for example,
        // fromLogin with addPhoneNumber ends with the terms layout hidden.
        if (fromLogin) {
            updateFacebook.setVisibility(View.GONE);
            termsOfUseApp.setVisibility(View.VISIBLE);
        }

        if (addPhoneNumber) {
            updateFacebook.setVisibility(View.GONE);
            termsOfUseApp.setVisibility(View.GONE);
        }

        if (viewProfile) {
            updateFacebook.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        }

        // The Facebook refresh button only makes sense with a Facebook login, so it is hidden for
        // everyone else whatever the other flags say.
        if (!isFacebookUser) {
            updateFacebook.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar up arrow goes through onBackPressed, so it gets the same logout handling as
        // the hardware back key.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void handleBackPressed() {
        // A Facebook user who arrives straight from login is logged out rather than sent back, so
        // they cannot leave with an unfinished profile.
        if (isFacebookUser && fromLogin) {
            logoutUser(this, loader);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds a new bottom sheet on each call and highlights the current gender in the primary
     * color with the other in black; a tap applies the choice through bindGenderLayout and closes
     * the sheet.
     */
    public void showGenderDialog() {
        mBottomSheetDialog = new BottomSheetDialog(this);
        mSheetView = getLayoutInflater().inflate(R.layout.widget_gender_list_item, null);
        mBottomSheetDialog.setContentView(mSheetView);

        final TextView maleText = (TextView) mSheetView.findViewById(R.id.bottom_male);
        final TextView femaleText = (TextView) mSheetView.findViewById(R.id.bottom_female);

        if (userGender == Gender.Female) {
            femaleText.setTextColor(ContextCompat.getColor(this, R.color.primary_color));
            maleText.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        } else {
            maleText.setTextColor(ContextCompat.getColor(this, R.color.primary_color));
            femaleText.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        }
        mBottomSheetDialog.show();

        if (maleText != null && femaleText != null) {
            maleText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindGenderLayout(Gender.Male);
                    mBottomSheetDialog.dismiss();
                }
            });
            femaleText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindGenderLayout(Gender.Female);
                    mBottomSheetDialog.dismiss();

                }
            });
        }
    }

    /**
     * Stores the choice in userGender, which fillParseUser writes as the sex field, and updates
     * the label and icon to match.
     */
    private void bindGenderLayout(Gender gender) {
        userGender = gender;
        if (gender == Gender.Female) {
            genderText.setText(getString(R.string.edit_profile_female));
            genderImage.setImageResource(R.drawable.edit_profile_female);
        } else {
            genderText.setText(getString(R.string.edit_profile_male));
            genderImage.setImageResource(R.drawable.edit_profile_male);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    public void initializeViews() {
        if (addPhoneNumber) {
            dataViewStub = (ViewStub) findViewById(R.id.view_stub_profile);
        }

        // Setting a ViewStub visible inflates its layout, so this must run before the findViewById
        // calls below or they would not find the form views.
        dataViewStub.setVisibility(View.VISIBLE);

        userProfileImageLayout = findViewById(R.id.user_profile_image_layout);
        saveButton = (TextView) findViewById(R.id.signup_save_button);
        editProfileAddImage = (ImageView) findViewById(R.id.edit_profile_add_button);
        termsOfUseText = (TextView) findViewById(R.id.signup_terms_of_use);
        name = (EditText) findViewById(R.id.edit_profile_name_value);
        email = (EditText) findViewById(R.id.edit_profile_email_address_value);
        phoneCode = (TextView) findViewById(R.id.edit_profile_phone_code);
        phoneNumber = (EditText) findViewById(R.id.edit_profile_phone_value);

        if (phoneNumber != null) {
            // strip leading zeros from the phone number as it is typed
            phoneNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (EditProfileActivityNew.this.phoneNumber.getText().toString().equals("0")) {
                        EditProfileActivityNew.this.phoneNumber.setText("");
                    } else if (EditProfileActivityNew.this.phoneNumber.getText().toString().startsWith("0")) {
                        EditProfileActivityNew.this.phoneNumber.setText(EditProfileActivityNew.this.phoneNumber.getText().toString().replaceFirst("0", ""));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        addressSpinner = (Spinner) findViewById(R.id.address_spinner);
        phoneSpinner = (Spinner) findViewById(R.id.phone_code_spinner);

        genderLayout = findViewById(R.id.edit_profile_gender);
        genderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderDialog();
            }
        });
        genderImage = (ImageView) findViewById(R.id.edit_profile_gender_image);
        genderText = (TextView) findViewById(R.id.edit_profile_gender_text);
        profileImage = (UploadProfileImageView) findViewById(R.id.edit_profile_image);
        // The image view gets this activity, and image choice results come back through
        // onActivityResult and onRequestPermissionsResult.
        profileImage.initialize(this);

        updateFacebook = findViewById(R.id.edit_profile_update_facebook);
        termsOfUseApp = findViewById(R.id.edit_profile_terms_of_use_layout);
        termsOfUseCheckBox = (CheckBox) findViewById(R.id.signup_terms_of_use_check_box);

        // Only non-Facebook users can pick a profile image; Facebook users lose the add button,
        // and their activity results are not forwarded to the image view either.
        if (!isFacebookUser) {
            if (ParseUser.getCurrentUser().getString(com.lanlelor.android.raw.database.User.userImage) != null && ParseUser.getCurrentUser().getString(com.lanlelor.android.raw.database.User.userImage).length() > 0) {
                editProfileAddImage.setVisibility(View.VISIBLE);
            } else {
                editProfileAddImage.setVisibility(View.VISIBLE);
            }

            profileImage.enableChooseImage();
        } else {
            editProfileAddImage.setVisibility(View.GONE);
        }

        if (userData != null) {
            if (userData.userImage != null) {
                // The view is given the shared profile image configuration, with the image URL as
                // its identifier, before the URL is set.
                profileImage.setImageConfiguration(NavigationDrawerFragment.getUserProfileImageConfiguration());
                profileImage.getImageViewConfiguration().identifier = userData.userImage;
                profileImage.setImageUrl(userData.userImage);
            }
            // Names are saved in lower case by fillParseUser and capitalized here for display.
            name.setText(MyUtility.capitalize(userData.fullname));

            if (dateOfBirth != null) {
                // A stored date whose year is before 1900 counts as no date and leaves the field
                // blank.
                if (DatePickerUtils.getYear(userData.dateOfBirthString) < 1900) {
                    dateOfBirth.setText("");
                } else {
                    dateOfBirthPicker.setCurrentDate(userData.dateOfBirthString);
                    dateOfBirthPicker.setDobText(MyUtility.getLocaleDependingOnLanguage(MyUtility.getLanguageId()), userData.dateOfBirthString);
                }
            }

            Log.i("", "the date of birth is: " + userData.dateOfBirthString);

            // A stored non-empty email is shown and locked, and fillParseUser writes email only
            // while the field is enabled, so an existing address is never overwritten from this
            // screen.
            if (isFacebookUser) {
                if (userData.facebookEmail.length() > 0) {
                    email.setText(userData.facebookEmail);
                    email.setEnabled(false);
                }
            } else {
                if (userData.email.length() > 0) {
                    email.setText(userData.email);
                    email.setEnabled(false);
                }
            }

            // Matching is against Gender.Female's name; a null sex or any other string falls back
            // to male.
            if (userData.sex != null) {
                if (userData.sex.equals(Gender.Female.getName())) {
                    bindGenderLayout(Gender.Female);
                } else {
                    bindGenderLayout(Gender.Male);

                }
            } else
                bindGenderLayout(Gender.Male);
        }

        // In view-only mode the text fields ignore input, the address spinner is disabled, and no
        // adapters or save listeners are attached, so initializeSpinner is not run.
        if (viewProfile) {
            name.setInputType(InputType.TYPE_NULL);
            email.setInputType(InputType.TYPE_NULL);
            addressSpinner.setEnabled(false);
        } else {
            saveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyUtility.hideSoftKeyboard(EditProfileActivityNew.this);

                    // Facebook users are validated with the add-phone rule only when
                    // addPhoneNumber is set, while saveNormalUser chooses among three validation
                    // paths.
                    if (isFacebookUser) {
                        if (completeProfileUserValid(addPhoneNumber)) {
                            saveFacebookParseUser();
                        }
                    } else {
                        /*
                         * save not facebook user
                         */
                        saveNormalUser();
                    }
                }
            });

            updateFacebook.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showAreYouSureFacebookUpdatePopup();
                }
            });
            // Each spinner gets its own adapter over the country list; the phone adapter is
            // flagged for phone display, and positions chosen for it are computed on the list
            // without its first entry.
            addressAdapter = new CountryDropDownAdapter(this, MyUtility.getCountriesList(this));
            addressSpinner.setAdapter(addressAdapter);

            if (phoneSpinner != null) {
                phoneAdapter = new CountryDropDownAdapter(this, MyUtility.getCountriesList(this));
                phoneAdapter.setForPhoneSpinner(true);
                phoneSpinner.setAdapter(phoneAdapter);

                // The visible phone code text opens the phone spinner, so the spinner itself acts
                // only as a picker.
                phoneCode.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        phoneSpinner.performClick();
                    }
                });

                phoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // A selection writes that country's dial code into the code text with a
                        // "+" prefix, which fillParseUser later strips off again.
                        if (!disableInitialPhoneSpinnerSelection)
                            setPhoneCode(phoneAdapter.getItem(position).dialCode);

                        disableInitialPhoneSpinnerSelection = false;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            }

            // Spinner selections are set only after the adapters are attached, because
            // setSelection on a spinner without an adapter has nothing to select.
            initializeSpinner();
        }

        setTermsOfUseText();
    }

    private void setTermsOfUseText() {
        termsOfUseText.setMovementMethod(LinkMovementMethod.getInstance());
        // The agreement text and the link label come from string resources, with the terms URL as
        // the anchor target, and the LinkMovementMethod makes the link tappable.
        termsOfUseText.setText(Html.fromHtml(getString(R.string.terms_of_use_agree) + " <a  href=\"" + getString(R.string.terms_of_use_url) + "\">" + getString(R.string.edit_profile_terms_of_use_terms) + "</a>"));
    }

    /**
     * Selects the address and phone spinners from the passed User; when the user has no address,
     * it falls back to the location country or the first entry.
     */
    private void initializeSpinner() {

        if (userData != null) {

            if (userData.address != null && userData.address.length() > 0) {
                addressSpinner.setSelection(getPositionOfCountry(userData.address));

                if (phoneSpinner != null) {
                    if (userData.dialCode == null || userData.dialCode.length() == 0) {
                        // With no stored dial code, the phone spinner follows the address country,
                        // shifted by one because phone positions skip the first list entry; for
                        // example, a country at index 5 of the full list is phone position 4.
                        phoneSpinner.setSelection(getPositionOfCountry(userData.address) - 1);
                    } else {
                        phoneSpinner.setSelection(getDialCodePositionOfCountry(userData.dialCode));
                        // The stored number is the dial code followed by the local number, as
                        // fillParseUser builds it, so the first occurrence of the code is removed;
                        // for example, code "961" and "96170123456" show as "70123456".
                        phoneNumber.setText(userData.phoneNumber.replaceFirst(userData.dialCode, ""));
                    }
                }
            } else {
                setAddressWhenNoData();

                if (phoneSpinner != null) {
                    phoneSpinner.setSelection(getDialCodePositionOfCountry(userData.dialCode));
                    if (userData.dialCode != null && userData.dialCode.length() != 0)
                        phoneNumber.setText(userData.phoneNumber.replaceFirst(userData.dialCode, ""));
                }
            }
        }
    }

    private void setPhoneCode(String countryCode) {
        if (phoneCode != null)
            phoneCode.setText("+" + countryCode);
    }

    private void setAddressWhenNoData() {
        // Uses the location object from the parent activity when it has a non-empty country, and
        // otherwise selects position 0.
        if (dordaNorObjectWithLocation != null && dordaNorObjectWithLocation.getCountry() != null && !dordaNorObjectWithLocation.getCountry().isEmpty())
            addressSpinner.setSelection(
                    getPositionOfCountry(dordaNorObjectWithLocation.getCountry()));
        else
            addressSpinner.setSelection(0);
    }

    /**
     * Chooses validation by mode: add-phone uses completeProfileUserValid(true), a plain edit uses
     * isNormalUserDataValid, and complete-profile also requires the terms box to be ticked before
     * saving.
     */
    private void saveNormalUser() {
        if (addPhoneNumber) {
            if (completeProfileUserValid(true)) {
                saveProfileImage();
            }
        } else {
            if (!completeProfile) {
                if (isNormalUserDataValid()) {
                    saveProfileImage();
                }
            } else {
                if (completeProfileUserValid(false)) {
                    if (termsOfUseCheckBox != null && termsOfUseCheckBox.isChecked()) {
                        saveNormalUserAfterProfileComplete();
                    } else {
                        showValidator(getString(R.string.edit_profile_terms_of_use_should_agree));
                    }
                }
            }
        }
    }

    /**
     * Returns the index of the first country whose English name or country code equals the given
     * text, or 0 when nothing matches, which is the same as selecting the first entry.
     */
    private int getPositionOfCountry(String address) {
        ArrayList<Country> countryList = MyUtility.getCountriesList(this);

        for (int i = 0; i < countryList.size(); i++) {
            if (countryList.get(i).countryNameEn.equals(address) || countryList.get(i).countryCode.equals(address)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Positions here are on the list without its first entry. An empty dial code with a known
     * location country gives that country's full-list index minus one; otherwise it returns the
     * first entry whose dial code matches, or 0.
     */
    private int getDialCodePositionOfCountry(String dialCode) {
        if ((dialCode == null || dialCode.length() == 0) && dordaNorObjectWithLocation != null && dordaNorObjectWithLocation.getCountry() != null && !dordaNorObjectWithLocation.getCountry().isEmpty()) {
            return getPositionOfCountry(dordaNorObjectWithLocation.getCountry()) - 1;
        } else {
            ArrayList<Country> countryList = MyUtility.getCountriesList(this);

            countryList.remove(0);
            for (int i = 0; i < countryList.size(); i++) {
                if (countryList.get(i).dialCode.equals(dialCode)) {
                    return i;
                }
            }

            return 0;
        }
    }

    /**
     * Looks countries up the same way as getPositionOfCountry, matching name or code, and returns
     * the dial code of the first match or "" when none matches.
     */
    private String getDialCodeOfCountry(String countryCodeEn) {
        ArrayList<Country> countryList = MyUtility.getCountriesList(this);

        for (int i = 0; i < countryList.size(); i++) {
            if (countryList.get(i).countryNameEn.equals(countryCodeEn) || countryList.get(i).countryCode.equals(countryCodeEn)) {
                return countryList.get(i).dialCode;
            }
        }

        return "";
    }

    private void saveNormalUserAfterProfileComplete() {
        if (loader != null)
            loader.show();

        // The image is uploaded only when the user picked a new one and a bitmap exists. User
        // data is saved only after a successful upload. A failed upload shows the error instead.
        if (profileImage.getImageBitmap() != null && profileImage.didChooseImage) {

            final ParseFile profileFile = new ParseFile("profile.png", MyUtility.getByteArrayFromBitmap(profileImage.getImageBitmap()));
            profileFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException arg0) {
                    if (arg0 != null) {
                        handleError(arg0);
                        return;
                    }
                    saveNormalUserData(profileFile);
                }
            });
        } else {
            saveNormalUserData(null);
        }
    }

    /**
     * Follows the same upload-then-save order as saveNormalUserAfterProfileComplete. The loader
     * shown here is hidden in the save callback of saveNormalUserData.
     */
    private void saveProfileImage() {
        if (loader != null)
            loader.show();

        if (profileImage.getImageBitmap() != null && profileImage.didChooseImage) {
            final ParseFile profileFile = new ParseFile("profile.png", MyUtility.getByteArrayFromBitmap(profileImage.getImageBitmap()));
            profileFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException arg0) {
                    if (arg0 != null) {
                        handleError(arg0);
                        return;
                    }
                    saveNormalUserData(profileFile);
                }
            });
        } else {
            saveNormalUserData(null);
        }
    }

    /**
     * The file URL is read only after a successful upload, and it is stored next to the file
     * object under the userImage key. If fillParseUser returns null, the activity has already been
     * finished and nothing is saved.
     */
    private void saveNormalUserData(ParseFile profileFile) {
        ParseUser user = ParseUser.getCurrentUser();

        if (profileFile != null) {
            user.put(com.lanlelor.android.raw.database.User.regularUserImageFile, profileFile);
            user.put(com.lanlelor.android.raw.database.User.userImage, profileFile.getUrl());
        }

        user = fillParseUser(user);

        if (user != null) {
            user.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException arg0) {
                    if (loader != null)
                        loader.hide();

                    if (arg0 == null) {
                        // The finish popup is always passed false here, so it shows the
                        // save-complete title and not the sign-up one.
                        showSaveFinishPopup(false);
                    } else {
                        handleError(arg0);
                    }
                }
            });
        }

    }

    /**
     * Checks run in this order: email, then a name of at least 3 characters, then the phone only
     * when addPhoneNumber is set (empty accepted), then network. The order differs from
     * completeProfileUserValid, which checks the name first, and only the first failure shows a
     * popup.
     */
    public boolean isNormalUserDataValid() {
        if (MyUtility.isValidEmail(email.getText().toString())) {
            if (name.getText() != null && name.getText().length() >= 3) {
                if (addPhoneNumber) {
                    if (phoneNumber == null || phoneNumber.getText().toString().length() == 0 || MyUtility.isValidMobile(phoneNumber.getText().toString())) {
                        if (MyUtility.isNetworkAvailable(this)) {
                            return true;
                        } else {
                            showNoInternetPopup();
                            return false;
                        }
                    } else {
                        showValidator(getString(R.string.edit_profiel_wrong_phone));
                        return false;
                    }
                } else {
                    if (MyUtility.isNetworkAvailable(this)) {
                        return true;
                    } else {
                        showNoInternetPopup();
                        return false;
                    }
                }
            } else {
                showValidator(getString(R.string.edit_profile_name_validation_message));
                return false;
            }
        } else {
            showValidator(getString(R.string.edit_profile_email_validation));
            return false;
        }
    }

    /**
     * Checks run in this order: a name of at least 3 characters, then email, then, only when
     * adding a phone, the phone number (empty is accepted), then network. Only the first failure
     * shows a popup.
     */
    public boolean completeProfileUserValid(boolean isAddPhoneNumber) {
        if (name.getText() != null && name.getText().length() >= 3) {
            if (MyUtility.isValidEmail(email.getText().toString())) {
                if (isAddPhoneNumber && phoneNumber != null && phoneNumber.getText().toString().length() > 0 && !MyUtility.isValidMobile(phoneNumber.getText().toString())) {
                    showValidator(getString(R.string.edit_profiel_wrong_phone));
                    return false;
                }
                return checkInternetBeforeCall();
            } else {
                showValidator(getString(R.string.edit_profile_email_validation));
                return false;
            }
        } else {
            showValidator(getString(R.string.edit_profile_name_validation_message));
            return false;
        }
    }

    /**
     * Returns true when the network is available; otherwise it shows the no-internet popup and
     * returns false.
     */
    private boolean checkInternetBeforeCall() {
        if (MyUtility.isNetworkAvailable(this)) {
            return true;
        } else {
            showNoInternetPopup();
            return false;
        }
    }

    /**
     * True only for text that parses as an int above zero; for example, "25" gives true, while
     * "0", "-3", "abc", "" and null give false.
     */
    public boolean isAgeValid(String age) {
        if (age == null || age.equals("")) {
            return false;
        } else {
            int ageNumber;
            try {
                ageNumber = Integer.parseInt(age);
            } catch (NumberFormatException e) {
                return false;
            }
            if (ageNumber <= 0)
                return false;
            else
                return true;
        }
    }

    /**
     * Shows the message with a single OK button that only hides the popup, so the user stays on
     * the form to correct it.
     */
    public void showValidator(String title) {
        final Popup validatorPopup = new Popup(this);

        validatorPopup.setPopupTitle(title);
        validatorPopup.setRightButtonText(getString(R.string.ok));

        validatorPopup.getRightButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                validatorPopup.hide();
            }
        });

        validatorPopup.show();
    }

    // updating the parse user
    private ParseUser fillParseUser(ParseUser user) {

        // If there is no user or no name view, the screen is closed and null returned, and both
        // callers then skip the save.
        if (user != null && name != null && name.getText() != null) {

            user.put(com.lanlelor.android.raw.database.User.fullname, name.getText().toString().toLowerCase());

            if (email.isEnabled()) {
                // Facebook users have their email stored under the Facebook email key and others
                // under the regular key, lower-cased with an English locale and trimmed.
                if (isFacebookUser)
                    user.put(com.lanlelor.android.raw.database.User.facebookEmail, email.getText().toString().toLowerCase(new Locale("EN")).trim());
                else
                    user.put(com.lanlelor.android.raw.database.User.email, email.getText().toString().toLowerCase(new Locale("EN")).trim());
            }

            user.put(com.lanlelor.android.raw.database.User.sex, userGender.getName());

            // A blank date is not written, so an existing stored date is kept rather than cleared.
            if (dateOfBirthPicker != null && !dateOfBirthPicker.getDateString().equals(""))
                user.put(com.lanlelor.android.raw.database.User.dateOfBirthString, dateOfBirthPicker.getDateString());

            // The entry with code "xxx" is treated as no choice, and the stored address is then
            // left unchanged; any other choice is stored by its English name.
            if (!((Country) addressSpinner.getSelectedItem()).countryCode.equals("xxx")) {
                user.put(com.lanlelor.android.raw.database.User.address, ((Country) addressSpinner.getSelectedItem()).countryNameEn);
            }

            if (phoneNumber != null) {

                // A filled phone stores the code without "+", and the number as code plus local
                // digits, so "+961" and "70123456" give "961" and "96170123456". An empty field
                // clears the stored number but leaves the country code.
                if (phoneNumber.getText().toString().length() > 0) {

                    if (phoneCode.getText() != null && phoneCode.getText().toString().length() > 0)
                        user.put(com.lanlelor.android.raw.database.User.countryCode, phoneCode.getText().toString().replace("+", ""));

                    if (phoneSpinner.getSelectedItem() != null) {
                        user.put(com.lanlelor.android.raw.database.User.phoneNumber, phoneCode.getText().toString().replace("+", "") + phoneNumber.getText().toString());
                    }
                } else {
                    user.put(com.lanlelor.android.raw.database.User.phoneNumber, "");
                }
            }

            // Every successful fill marks the profile as complete, whichever mode the screen was
            // opened in.
            user.put(com.lanlelor.android.raw.database.User.profileComplete, true);
        } else {
            finish();
            return null;
        }

        return user;
    }

    /**
     * When coming from login, the terms box must be ticked before any field is written. The loader
     * is shown only once fillParseUser returns a user, and a successful save from login also sends
     * the Signup analytics event.
     */
    public void saveFacebookParseUser() {
        if (fromLogin) {
            if (termsOfUseCheckBox != null && !termsOfUseCheckBox.isChecked()) {
                showValidator(getString(R.string.edit_profile_terms_of_use_should_agree));
                return;
            }
        }

        ParseUser user = ParseUser.getCurrentUser();
        user = fillParseUser(user);

        if (user != null) {
            if (loader != null)
                loader.show();

            user.saveInBackground(new SaveCallback() {

                @Override
                public void done(ParseException arg0) {
                    if (loader != null)
                        loader.hide();

                    if (arg0 == null) {
                        if (fromLogin)
                            AnalyticsUtils.sendEvent(AnalyticEvents.Signup, null);

                        showSaveFinishPopup(false);
                    } else {
                        handleError(arg0);
                    }
                }
            });
        }
    }

    /**
     * The parameter shadows the isSignup field, so only the argument picks the title. The OK
     * button's action depends on the mode flags: post-login flows go home, add-phone opens the
     * voice call screen, and everything else just closes.
     */
    public void showSaveFinishPopup(boolean isSignup) {
        Log.i("", "the popup is shown: ");

        final Popup pup = new Popup(this);
        pup.setRightButtonText(getString(R.string.ok));

        if (isSignup)
            pup.setPopupTitle(getString(R.string.edit_profile_signup));
        else {
            pup.setPopupTitle(getString(R.string.edit_profile_save_complete));
        }

        if ((fromLogin && isFacebookUser) || (fromLogin && completeProfile)) {
            pup.getRightButton().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    pup.hide();

                    // A user with a professional object and a version code below 500, or with none
                    // and a version code above 500, gets the upgrade prompt and goes no further;
                    // version 500 passes either way.
                    if (ParseUser.getCurrentUser().getParseObject(com.lanlelor.android.raw.database.User.professional_obj) != null) {
                        if (MyUtility.getVersionCode() < 500) {
                            Splash.showUpgradeToSuitableApp(EditProfileActivityNew.this, true);
                            return;
                        }
                    } else if (MyUtility.getVersionCode() > 500) {
                        Splash.showUpgradeToSuitableApp(EditProfileActivityNew.this, true);
                        return;
                    }

                    // After the check, it records the login for this device, checks the
                    // subscription, registers push, and opens the home screen; the Branch and
                    // Mixpanel identities are then set to the user's object id.
                    updateLastLogin(getDeviceIdentifier());
                    MyUtility.checkIfUserSubscribed(null);
                    MyUtility.registerParsePush();

                    startActivity(new Intent(EditProfileActivityNew.this, HomePageActivity.class));
                    finish();

                    //branch
                    Branch.getInstance().setIdentity(ParseUser.getCurrentUser().getObjectId());
                    SessionActivity.mixpanel.identify(ParseUser.getCurrentUser().getObjectId());
                    MyUtility.sendMixPanelProfile(SessionActivity.mixpanel);
                }
            });
        } else if (addPhoneNumber) {
            pup.getRightButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pup.hide();
                    finish();
                    // Closes this screen and opens the voice call professional picker with the
                    // VoiceCall upload type.
                    Intent intent = new Intent(EditProfileActivityNew.this, SelectVoiceCallProfessionalActivity.class);
                    intent.putExtra(Constants.UPLOAD_TYPE, UploadEnum.VoiceCall);
                    startActivity(intent);
                }
            });
        } else {
            pup.getRightButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pup.hide();
                    finish();
                }
            });
        }

        pup.show();
    }

    public void showAreYouSureFacebookUpdatePopup() {
        final Popup pup = new Popup(this);
        pup.setRightButtonText(getString(R.string.no));
        pup.setLeftButtonText(getString(R.string.upload_continue));
        pup.setPopupTitle(getString(R.string.update_from_facebook_text));

        pup.getRightButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pup.hide();
            }
        });

        // On continue with network, it shows the loader and starts the Facebook detail refresh
        // with this activity as listener, so the result arrives in parseUserUpdateSuccessful or
        // parseUserUpdateFailure. Without network it shows the no-internet popup, and the
        // confirmation closes either way.
        pup.getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (MyUtility.isNetworkAvailable(EditProfileActivityNew.this)) {
                    loader.show();
                    MyFacebookUtils.updateParseFacebookDetails(AccessToken.getCurrentAccessToken(), EditProfileActivityNew.this, true, false);
                } else {
                    showNoInternetPopup();
                }
                pup.hide();
            }
        });

        pup.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only non-Facebook users can choose an image, so only they forward the result to the
        // image view.
        if (!isFacebookUser)
            profileImage.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // camera permission request
            case Constants.EXTERNAL_PROFILE_IMAGE_STORAGE_PERMISSION:
                // When the first result is granted, the image chooser dialog opens again. A denial
                // or an empty result does nothing, and other request codes are ignored.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    profileImage.showCameraActionChooseImageVideoDialog();
                }
        }
    }

    @Override
    public void parseUserUpdateSuccessful(boolean success) {
        // The success flag is not read; any callback here hides the loader and shows the
        // save-complete popup.
        loader.hide();
        showSaveFinishPopup(false);
    }

    @Override
    public void parseUserUpdateFailure(Object error) {
        loader.hide();
        // Only a Graph response with error code 190 leads to the session-expired popup; any other
        // failure just hides the loader without a message.
        if (error instanceof GraphResponse) {
            if (((GraphResponse) error).getError().getErrorCode() == 190)
                showSessionExpiredPopup();
        }
    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }
}
