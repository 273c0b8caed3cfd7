/*
 * Static helpers for stored preferences, language and locale, number and date formatting, input
 * checks, device and file utilities, backend queries, push channels, and the upgrade and
 * maintenance dialogs. Every preference read and write goes through getInfo or getImmortals, both
 * built on the static context, so a call made before context is assigned throws. The language id
 * from getLanguageId feeds the locale, query, tutorial and number helpers, so a change to the
 * stored choice reaches all of them. Backend calls run in the background, report through
 * QueryListener, and fetchDefaultConfig and getServices also fill shared static state that later
 * calls read.
 */
package com.lanlelor.android.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.kuwwati.Splash;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.Country;
import com.lanlelor.android.raw.Listeners.QueryListener;
import com.lanlelor.android.raw.MaritalStatus;
import com.lanlelor.android.raw.MpLanguageLocales;
import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.raw.ServiceTypeField;
import com.lanlelor.android.raw.UploadEnum;
import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.DefaultConfig;
import com.lanlelor.android.raw.database.Installation;
import com.lanlelor.android.raw.database.ServiceType;
import com.lanlelor.android.raw.database.SettingsDTO;
import com.lanlelor.android.raw.database.User;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.parse.ConfigCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.synonix.imagedownloader.DeleteCache;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.fabric.sdk.android.Fabric;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the whole app. context must be set (by the Application) before
 * anything here, Constants or ExpandableItemEnum is used.
 * Two preference files: "Info" holds ordinary state and is wiped by logout and
 * resetAppForMinorVersion; "Immortals" survives both (last e-mail, campaign, prompts, language).
 */
public class MyUtility {

    private static final String INFO = "Info";
    private static final String IMMORTALS = "Immortals";

    /**
     * Assigned once by the Application; every helper that reaches preferences, resources or the
     * package manager through it needs it non-null.
     */
    public static Context context;
    public static final PushObservable pushObservable = new PushObservable();
    public static final PhoneCallObservable phoneCallObservable = new PhoneCallObservable();
    /**
     * English symbols, so the digits stay Latin until getNumberInLocaleFormat localises them.
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    /**
     * The ServiceType rows; null until getServices has loaded them.
     */
    public static List<ParseObject> services;
    /**
     * Set to true by fetchDefaultConfig after a config arrives; nothing in this class sets it back
     * to false.
     */
    public static boolean didGetNewConfiguration = false;
    /**
     * Holds the latest result of isMajorVersionChanged.
     */
    public static boolean majorVersionChanged = false;
    /**
     * Written by checkIfUserSubscribed: false with no logged-in user, the server's isVIP flag
     * after a successful fetch.
     */
    public static boolean isUserVip = false;

    /**
     * The upgrade and maintenance dialogs are kept in static fields so that a second request for
     * the same activity does not open a duplicate.
     */
    private static AlertDialog upgradeDialog;
    private static AlertDialog underMaintenanceDialog;

    public static Context getAppContext() {
        return context;
    }

    private static SharedPreferences getInfo() {
        return context.getSharedPreferences(INFO, Context.MODE_PRIVATE);
    }

    /**
     * apply() writes to disk in the background, but the in-memory value changes at once, so a
     * GetInfo right after sees it.
     */
    public static void AddInfo(String key, String value) {
        getInfo().edit().putString(key, value).apply();
    }

    public static String GetInfo(String key) {
        // A missing key reads as "", so an unset value and a stored empty string look the same.
        return getInfo().getString(key, "");
    }

    public static void AddBooleanInfo(String key, boolean value) {
        getInfo().edit().putBoolean(key, value).apply();
    }

    public static boolean GetBooleanInfo(String key) {
        // A missing key reads as false.
        return getInfo().getBoolean(key, false);
    }

    public static void AddLongInfo(String key, long value) {
        getInfo().edit().putLong(key, value).apply();
    }

    public static long GetLongInfo(String key) {
        // A missing key reads as 0.
        return getInfo().getLong(key, 0);
    }

    /**
     * Stored as a JSON array text.
     */
    public static void AddArray(String[] values, String key, Context ctx) {
        // A null array is stored as "[]". The value goes to the same Info file that getInfo uses,
        // so resetAppForMinorVersion clears it too.
        JSONArray array = new JSONArray(Arrays.asList(values != null ? values : new String[0]));
        ctx.getSharedPreferences(INFO, Context.MODE_PRIVATE).edit().putString(key, array.toString()).apply();
    }

    private static SharedPreferences getImmortals() {
        return context.getSharedPreferences(IMMORTALS, Context.MODE_PRIVATE);
    }

    public static void AddImmortals(String key, String value) {
        getImmortals().edit().putString(key, value).apply();
    }

    public static String GetImmortals(String key) {
        // A missing key reads as "".
        return getImmortals().getString(key, "");
    }

    public static void AddBooleanImmortal(String key, boolean value) {
        getImmortals().edit().putBoolean(key, value).apply();
    }

    public static boolean GetBooleanImmortal(String key) {
        return getImmortals().getBoolean(key, false);
    }

    public static void AddIntImmortals(String key, int value) {
        getImmortals().edit().putInt(key, value).apply();
    }

    public static int GetIntImmortals(String key) {
        // A missing key reads as 0, which getLanguageId takes to mean that no language was chosen.
        return getImmortals().getInt(key, 0);
    }

    /**
     * The tree holds no key or IV for this, so the text is encrypted (CipherDecryption, AES/CBC)
     * under a key and IV made for this call alone and not kept: the stored value is never read
     * back. Returns "" when the cipher is not available.
     */
    public static String encodeWithAes(String plain) {
        try {
            SecureRandom random = new SecureRandom();
            byte[] key = new byte[16];
            byte[] iv = new byte[16];
            random.nextBytes(key);
            random.nextBytes(iv);
            // A null plain throws inside the try, so it also ends in the catch and returns "". The
            // result is Base64 with NO_WRAP, so it has no line breaks.
            byte[] encrypted = new CipherDecryption().encrypt(plain.getBytes("UTF-8"), key, iv);
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The stored choice; without one, the device language when the app has it (ar, en, tr),
     * otherwise Arabic, the language every service is enabled for (UploadEnum).
     */
    public static int getLanguageId() {
        int languageId = getImmortals().getInt(Constants.SELECTED_LANGAUGE, 0);
        // Only a non-zero stored id counts as a choice; 0 falls through to the device language.
        if (languageId != 0) {
            return languageId;
        }
        // Resources.getSystem gives the device configuration, not the app's, so a locale applied
        // by setLocale does not change this fallback; a French device, for example, ends in
        // Arabic.
        String device = Resources.getSystem().getConfiguration().locale.getLanguage();
        if (MpLanguages.English.getCode().equals(device)) {
            return MpLanguages.English.getValue();
        } else if (MpLanguages.Turkey.getCode().equals(device)) {
            return MpLanguages.Turkey.getValue();
        }
        return MpLanguages.Arabic.getValue();
    }

    private static MpLanguages getLanguage(int languageId) {
        // A linear search by value; an unknown id falls back to Arabic, so every id maps to some
        // language.
        for (MpLanguages language : MpLanguages.values()) {
            if (language.getValue() == languageId) {
                return language;
            }
        }
        return MpLanguages.Arabic;
    }

    public static String getLanguageCode(int languageId) {
        return getLanguage(languageId).getCode();
    }

    /**
     * An unknown or missing code counts as the current language.
     */
    public static int getLanguageFromCode(String code) {
        for (MpLanguages language : MpLanguages.values()) {
            // The match ignores case, so "EN" and "en" are the same; a null code matches no
            // constant and ends in the current language.
            if (language.getCode().equalsIgnoreCase(code)) {
                return language.getValue();
            }
        }
        return getLanguageId();
    }

    public static Locale getLocaleDependingOnLanguage(int languageId) {
        // A locale with the bare language code and no country, for example "ar".
        return new Locale(getLanguageCode(languageId));
    }

    public static String getStringLocaleDependingOnLanguage(int languageId) {
        // MpLanguageLocales needs a constant with the same name as each MpLanguages constant;
        // valueOf throws IllegalArgumentException otherwise.
        return MpLanguageLocales.valueOf(getLanguage(languageId).name()).getValue();
    }

    /**
     * Applies the locale to the given context's resources and to the application's.
     */
    public static void setLocale(String localeCode, Context ctx) {
        // Lower-casing with the English locale keeps "EN" as "en" even under a Turkish default
        // locale, where "I" would become a dotless i.
        Locale locale = new Locale(localeCode.toLowerCase(Locale.ENGLISH));
        Locale.setDefault(locale);
        // The caller's context and the application context each hold their own Resources, so both
        // are updated; either one may be null and is then skipped.
        for (Context c : new Context[]{ctx, context}) {
            if (c != null) {
                Resources resources = c.getResources();
                // The configuration is copied and changed, not edited in place.
                Configuration configuration = new Configuration(resources.getConfiguration());
                configuration.setLocale(locale);
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
    }

    public static boolean isLeftToRight(int languageId) {
        // Only Arabic and Persian are right-to-left; every other id, unknown ones included, counts
        // as left-to-right.
        return languageId != MpLanguages.Arabic.getValue() && languageId != MpLanguages.Persian.getValue();
    }

    /**
     * Saves the language and restarts the app from the splash in it.
     */
    public static void changeAppLanguage(int languageId, Activity activity) {
        // Stored in Immortals before the restart, so getLanguageId still returns it afterwards
        // even if Info is cleared.
        AddIntImmortals(Constants.SELECTED_LANGAUGE, languageId);
        setLocale(getStringLocaleDependingOnLanguage(languageId), activity);
        restartApp(activity);
    }

    private static void restartApp(Context ctx) {
        Intent intent = new Intent(ctx, Splash.class);
        // NEW_TASK together with CLEAR_TASK removes every existing activity, so each screen is
        // rebuilt from Splash with the new resources.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ctx.startActivity(intent);
    }

    public static <T extends ParseObject> ParseQuery<T> updateQueryWithLanguage(ParseQuery<T> query) {
        // The column name comes from User.appLanguage and the value is the current language code,
        // so rows in other languages are left out.
        query.whereEqualTo(User.appLanguage, getLanguageCode(getLanguageId()));
        return query;
    }

    public static boolean isServiceEnabledForLanguage(UploadEnum uploadEnum) {
        for (MpLanguages language : uploadEnum.getLanguagesEnabled()) {
            // Compared by numeric id with the current language, which is read again on each pass.
            if (language.getValue() == getLanguageId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The tutorial_<language code> text of the service's ServiceType row, or "".
     */
    public static String getTutorial(UploadEnum uploadEnum) {
        // While services is null, before getServices has succeeded, every service gives "".
        if (services != null) {
            for (ParseObject service : services) {
                // The first row whose MType equals the enum's value is used.
                if (uploadEnum.getValue().equals(service.getString(ServiceType.MType))) {
                    // The column name is the prefix plus the language code, for example
                    // tutorial_en for English; a missing column gives "".
                    String tutorial = service.getString(ServiceType.tutorial_ + getLanguageCode(getLanguageId()));
                    return tutorial != null ? tutorial : "";
                }
            }
        }
        return "";
    }

    public static void updateInstallationWithLanguage() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        if (installation != null) {
            installation.put(Installation.appLanguage, getLanguageCode(getLanguageId()));
            // The save runs in the background and its result is not checked.
            installation.saveInBackground();
        }
    }

    public static void updateParseUserLanguage(ParseUser user, boolean save) {
        // With save false the value is only put on the user object and reaches the server with the
        // caller's next save.
        user.put(User.appLanguage, getLanguageCode(getLanguageId()));
        if (save) {
            user.saveInBackground();
        }
    }

    /**
     * A professional uses the language of his server profile: it is saved on his user and the app
     * restarts in it.
     */
    public static void updateProfessionalLanguage(Activity activity, ParseUser user, int languageId) {
        // The server save runs in the background, so the restart does not wait for it.
        updateServerProfessionalLanguage(user, languageId);
        changeAppLanguage(languageId, activity);
    }

    /**
     * Saves the language on the user, so that his messages come in it.
     */
    public static void updateServerProfessionalLanguage(ParseUser user, int languageId) {
        // Unlike updateParseUserLanguage, this takes the language as a parameter instead of the
        // app's current one, and it always saves.
        user.put(User.appLanguage, getLanguageCode(languageId));
        user.saveInBackground();
    }

    /**
     * Western digits become Arabic-Indic (Arabic) or Persian digits; other languages unchanged.
     */
    public static String getNumberInLocaleFormat(String number) {
        // null in gives null out.
        if (number == null) {
            return null;
        }
        char zero;
        if (getLanguageId() == MpLanguages.Arabic.getValue()) {
            zero = '\u0660';
        } else if (getLanguageId() == MpLanguages.Persian.getValue()) {
            zero = '\u06F0';
        } else {
            return number;
        }
        // Each digit becomes zero plus its value, so in Arabic "25" becomes U+0662 followed by
        // U+0665.
        StringBuilder builder = new StringBuilder(number.length());
        for (char c : number.toCharArray()) {
            // Characters that are not ASCII digits, such as commas, dots or signs, are kept.
            builder.append(c >= '0' && c <= '9' ? (char) (zero + (c - '0')) : c);
        }
        return builder.toString();
    }

    public static String getNumberInLocaleFormat(long number) {
        // Grouped with English separators first, so 12345 becomes "12,345", and only the digits
        // are then localised; the comma stays as it is.
        return getNumberInLocaleFormat(NumberFormat.getNumberInstance(Locale.ENGLISH).format(number));
    }

    public static String getNumberInLocaleFormatRemoveComma(long number) {
        // String.valueOf adds no grouping, so 12345 stays "12345" before its digits are localised.
        return getNumberInLocaleFormat(String.valueOf(number));
    }

    public static String changeNumberToEnglishLocale(double number, String pattern) {
        // English symbols keep Latin digits and a dot as the decimal separator; 3.456 with "#.##"
        // gives "3.46".
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(number);
    }

    public static double roundToPlace(double value, int places) {
        // BigDecimal.valueOf starts from the double's shortest decimal text, so 2.675 rounded to 2
        // places gives 2.68.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static double roundToPlaceFloor(double value, int places) {
        // FLOOR rounds toward negative infinity: 2.679 gives 2.67, and -2.671 gives -2.68.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.FLOOR).doubleValue();
    }

    /**
     * The amount in the unit_text plural, with the number written by decimalFormat.
     */
    public static String getPriceWithCurrency(Context ctx, double price) {
        // The plural form is picked from the whole part, so 1.5 counts as 1. The replace only has
        // an effect where the plural text holds String.valueOf(price) as written, for example
        // "2.0", which then becomes "2".
        String text = ctx.getResources().getQuantityString(R.plurals.unit_text, (int) Math.floor(price), price);
        return text.replace(String.valueOf(price), decimalFormat.format(price));
    }

    /**
     * The minute word for the amount, without the number.
     */
    public static String getMinutesText(Context ctx, double minutes) {
        // The plural form is also picked from the whole part; no format arguments are passed.
        return ctx.getResources().getQuantityString(R.plurals.minutes_text, (int) Math.floor(minutes));
    }

    public static String getDateFormattedAsAppStates(Date date) {
        // The pattern comes from DatePickerUtils; month and day names follow the app language.
        return new SimpleDateFormat(DatePickerUtils.getDateFormat(), getLocaleDependingOnLanguage(getLanguageId())).format(date);
    }

    public static String getTimeFromDate(Date date) {
        // A 12-hour clock with an AM/PM marker in the app language.
        return new SimpleDateFormat("hh:mm a", getLocaleDependingOnLanguage(getLanguageId())).format(date);
    }

    public static Date getPastXDaysUtcDate(int days) {
        // Counted on a UTC calendar, which has no daylight-saving shifts, so 7 gives exactly 7×24
        // hours before now.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return calendar.getTime();
    }

    public static Date getCurrentUtcTime() {
        // A Date is an instant, so this is the same moment as new Date(); the UTC calendar does
        // not shift it.
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
    }

    public static String capitalize(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        // The first character and every character after whitespace are upper-cased and the rest
        // keep their case, so "sara aHMAD" gives "Sara AHMAD".
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            builder.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    public static String getProfNameFirstTwoWords(String name) {
        if (name == null) {
            return "";
        }
        // Trimmed and split on runs of whitespace, so "  Ali  Hassan Omar " gives "Ali Hassan"; a
        // blank name gives "" because the split returns one empty element.
        String[] words = name.trim().split("\\s+");
        return words.length > 1 ? words[0] + " " + words[1] : words[0];
    }

    /**
     * The label of a stored marital-status value; an unknown value is returned as it is.
     */
    public static String getMaritalStatusText(Context ctx, String key) {
        for (MaritalStatus status : MaritalStatus.values()) {
            // Compared with equals, so a null key matches no status and comes back as null.
            if (status.getValue().equals(key)) {
                return ctx.getString(status.getResource());
            }
        }
        return key;
    }

    public static boolean isValidEmail(String email) {
        // Android's built-in e-mail pattern must match the whole string.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The number without its country code: digits only, 6 to 13 of them.
     */
    public static boolean isValidMobile(String mobile) {
        // "0791234567" passes; a leading "+", spaces or dashes fail.
        return mobile != null && mobile.matches("[0-9]{6,13}");
    }

    public static String extractYTId(String url) {
        if (url == null) {
            return null;
        }
        // Takes the first 11-character id after a known YouTube URL marker such as "v=" or
        // "embed/"; with no match the input comes back unchanged, so a bare id passes through.
        Matcher matcher = Pattern.compile("(?:v=|/videos/|embed/|youtu\\.be/|/v/|/e/)([A-Za-z0-9_-]{11})").matcher(url);
        return matcher.find() ? matcher.group(1) : url;
    }

    public static String intentToString(Intent intent) {
        if (intent == null) {
            return "null";
        }
        // Each extra is appended as " key=value" after the intent's own text.
        StringBuilder builder = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                builder.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return builder.toString();
    }

    public static boolean isNetworkAvailable(Context ctx) {
        return new CheckInternetConnection(ctx).isNetworkAvailable();
    }

    public static int getVersionCode() {
        try {
            // Returns 0 when the package is not found; isMajorVersionChanged compares against this
            // value.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAvailableMemory(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes; dividing by 1048576 (1024×1024) gives whole megabytes rounded
        // down, so 1610612736 bytes gives "1536 MB".
        return (memoryInfo.availMem / 1048576L) + " MB";
    }

    public static float getDensity() {
        // The display's scale factor, for example 2.0 on an xhdpi screen.
        return context.getResources().getDisplayMetrics().density;
    }

    public static boolean isSdCardAvailable() {
        // Only MEDIA_MOUNTED counts; read-only storage counts as unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isAppInstalled(Context ctx, String packageName) {
        try {
            // A missing package throws NameNotFoundException, which becomes false.
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void keepScreenOn(Activity activity) {
        // The flag stays on the window until clearOnScreenFlag removes it.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void clearOnScreenFlag(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to use, so nothing is hidden.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showToast(String text) {
        // Shown through the application context, so no activity is needed.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void openSettingsActivity(Activity activity) {
        // Opens the system page of this app's details, where its permissions can be changed.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Opens this app in the store app; nothing happens without one.
     */
    public static void launchMarket(Activity activity) {
        try {
            // Only a store app handles the market scheme; without one ActivityNotFoundException is
            // caught.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            Log.i("", "no market app: " + e.getMessage());
        }
    }

    /**
     * Text apps get text, e-mail apps emailText.
     */
    public static void startShareIntent(Activity activity, String subject, String text, String emailText) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, text);
        // SENDTO with "mailto:" resolves to e-mail apps only, so they receive emailText while the
        // other apps get text.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, emailText);
        Intent chooser = Intent.createChooser(share, null);
        // The e-mail intent is added to the chooser as an extra choice next to the plain-text
        // share targets.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{email});
        activity.startActivity(chooser);
    }

    public static void startShareIntent(Context ctx, String text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        // When ctx is not an activity, Android requires FLAG_ACTIVITY_NEW_TASK to start this
        // chooser and throws without it.
        ctx.startActivity(Intent.createChooser(share, null));
    }

    public static byte[] getByteArrayFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 100; any transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] getByteArrayFromFile(String path) {
        File file = new File(path);
        // The buffer is sized from file.length(); a missing file gives 0, then fails to open and
        // the method returns null.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
            input.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getBitmapFromAsset(Context ctx, String assetPath) {
        // try-with-resources closes the stream; a missing asset gives null, and decodeStream
        // returns null itself for data it cannot decode.
        try (InputStream input = ctx.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The path of <external storage>/<APP_IMAGE_FOLDER>/<name>.<extension>; the folder is made
     * when missing.
     */
    public static String getTakenImageUri(String name, String extension) {
        // The folder sits under the external storage root, so storage has to be mounted (see
        // isSdCardAvailable).
        File folder = new File(Environment.getExternalStorageDirectory(), Constants.APP_IMAGE_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, name + "." + extension).getAbsolutePath();
    }

    public static Uri getUriFromFileProvider(Context ctx, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(ctx, ctx.getString(R.string.file_provider), file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Lets every app that can handle the intent read and write the uri.
     */
    public static void grantUriPermission(Intent intent, Uri uri) {
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        intent.addFlags(flags);
        // Besides the flags on the intent, each package that resolves it gets its own grant
        // through the application context.
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo handler : handlers) {
            context.grantUriPermission(handler.activityInfo.packageName, uri, flags);
        }
    }

    /**
     * arrayRes is a typed array of string-array rows; each row comes back as a new String[].
     */
    public static String[][] getArrayFromResource(Context ctx, int arrayRes) {
        Resources resources = ctx.getResources();
        TypedArray rows = resources.obtainTypedArray(arrayRes);
        // The TypedArray holds the ids of string arrays; it is recycled once every row has been
        // read.
        String[][] result = new String[rows.length()][];
        for (int i = 0; i < rows.length(); i++) {
            // An entry that is not a resource id gives 0, and getStringArray then throws
            // Resources.NotFoundException.
            result[i] = resources.getStringArray(rows.getResourceId(i, 0));
        }
        rows.recycle();
        return result;
    }

    /**
     * Rows of R.array.RequestTypeN: [0] id, [1] type, [2] question, [3] hint, [4..] answers.
     */
    public static List<ServiceTypeField> getServiceTypeFields(Context ctx, int arrayRes) {
        List<ServiceTypeField> fields = new ArrayList<ServiceTypeField>();
        // Each row needs at least four entries; with exactly four, answers is an empty array.
        for (String[] row : getArrayFromResource(ctx, arrayRes)) {
            ServiceTypeField field = new ServiceTypeField();
            field.id = row[0];
            field.type = row[1];
            field.question = row[2];
            field.hint = row[3];
            field.answers = Arrays.copyOfRange(row, 4, row.length);
            fields.add(field);
        }
        return fields;
    }

    public static ArrayList<Country> getCountriesList(Context ctx) {
        // Parsed from countries.plist on every call; nothing is cached here.
        return new PListParser(ctx, "countries.plist").getArrayList();
    }

    /**
     * Copies each Parse Config parameter into the DefaultConfig field of the same name.
     */
    public static void fetchDefaultConfig(final QueryListener listener) {
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig config, ParseException e) {
                // On an error or a null config the DefaultConfig fields keep their previous
                // values.
                if (e == null && config != null) {
                    fillDefaultConfig(config);
                    // Set only after the fields have been copied.
                    didGetNewConfiguration = true;
                    if (listener != null) {
                        listener.querySuccessful(config);
                    }
                } else if (listener != null) {
                    listener.queryError(e);
                }
            }
        });
    }

    private static void fillDefaultConfig(ParseConfig config) {
        // getFields returns only public fields; each is matched by its exact name to a config
        // parameter.
        for (Field field : DefaultConfig.class.getFields()) {
            String name = field.getName();
            // A parameter missing from the config leaves that field's current value.
            if (config.get(name) == null) {
                continue;
            }
            try {
                Class<?> type = field.getType();
                // Only boolean, int, double and String fields are filled; fields of other types
                // are skipped. The target object is null, so the fields must be static, and a
                // final field throws IllegalAccessException, which is printed while the loop goes
                // on.
                if (type == boolean.class) {
                    field.setBoolean(null, config.getBoolean(name));
                } else if (type == int.class) {
                    field.setInt(null, config.getInt(name));
                } else if (type == double.class) {
                    field.setDouble(null, config.getDouble(name));
                } else if (type == String.class) {
                    field.set(null, config.getString(name));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The ServiceType rows in orderId order, kept in services.
     */
    public static void getServices(final QueryListener listener) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(DatabaseTables.ServiceType);
        // Ascending orderId; the list is kept exactly as returned.
        query.orderByAscending(ServiceType.orderId);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // Replaced only on success; after a failure services keeps its previous list,
                    // or stays null.
                    services = objects;
                    if (listener != null) {
                        listener.querySuccessful(objects);
                    }
                } else if (listener != null) {
                    listener.queryError(e);
                }
            }
        });
    }

    public static boolean shouldUseCloudSplash() {
        // Stored as text; "true" in any case counts, and a missing value ("") gives false.
        return Boolean.parseBoolean(GetInfo(Constants.SHOULD_USE_CLOUD_SPLASH).toLowerCase(Locale.ENGLISH));
    }

    public static String getSplashUrl(Context ctx) {
        // Reads the same Info file as GetInfo, through the given context instead of the static
        // one.
        return ctx.getSharedPreferences(INFO, Context.MODE_PRIVATE).getString(Constants.SPLASH_URL, "");
    }

    public static void storeSplashConfig(String useCloudSplash, String splashUrl) {
        // Both are stored as strings in Info, so resetAppForMinorVersion clears them.
        AddInfo(Constants.SHOULD_USE_CLOUD_SPLASH, useCloudSplash);
        AddInfo(Constants.SPLASH_URL, splashUrl);
    }

    public static void storePrimaryColor(String red, String green, String blue) {
        // The three colour components are stored as separate strings under PCR, PCG and PCB.
        AddInfo(Constants.PCR, red);
        AddInfo(Constants.PCG, green);
        AddInfo(Constants.PCB, blue);
    }

    /**
     * True when the server's major version is above this build's versionCode.
     */
    public static boolean isMajorVersionChanged(Context ctx, String serverMajorVersion) {
        try {
            // Compared with versionCode, not versionName: " 42 " is trimmed to 42 and is newer
            // than code 41; null or non-numeric text gives false.
            majorVersionChanged = serverMajorVersion != null && Integer.parseInt(serverMajorVersion.trim()) > getVersionCode();
        } catch (NumberFormatException e) {
            majorVersionChanged = false;
        }
        return majorVersionChanged;
    }

    /**
     * Wipes the Info preferences and the cached config images, then restarts from the splash.
     */
    public static void resetAppForMinorVersion(Activity activity) {
        // clear() removes every Info key, while Immortals values such as the language are kept.
        getInfo().edit().clear().apply();
        // The cached config folder is removed through DeleteCache before the restart is started.
        new DeleteCache(activity, Constants.CONFIG_FOLDER).execute();
        restartApp(activity);
    }

    /**
     * A non-cancelable dialog whose button opens the store and keeps the dialog up.
     */
    public static void showUpgradePopup(AlertDialog dialog, final Activity activity) {
        // While the dialog passed in by the caller is showing, no upgrade dialog is opened.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // The same activity never gets a second copy; a different activity gets a new dialog, and
        // the static field moves to it.
        if (upgradeDialog != null && upgradeDialog.isShowing() && upgradeDialog.getOwnerActivity() == activity) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.major_update_message));
        // The button starts with a null listener and gets its own listener after show(), because
        // getButton returns the button only once the dialog is shown; a listener set directly on
        // the button also keeps the dialog from closing.
        builder.setPositiveButton(activity.getString(R.string.ok), null);
        builder.setCancelable(false);
        upgradeDialog = builder.create();
        upgradeDialog.setOwnerActivity(activity);
        upgradeDialog.show();
        upgradeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMarket(activity);
            }
        });
        // Styled after show(), since the message view exists only then.
        styleMessage(activity, upgradeDialog);
    }

    public static void showUnderMaintenancePopup(Activity activity) {
        if (underMaintenanceDialog != null && underMaintenanceDialog.isShowing()) {
            // A dialog showing on another activity is removed first, so only one maintenance
            // dialog is up at a time.
            if (underMaintenanceDialog.getOwnerActivity() == activity) {
                return;
            }
            removeUnderMaintenancePopup();
        }
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.under_maintenance_message));
        // With no buttons and no cancel, it stays up until removeUnderMaintenancePopup is called.
        builder.setCancelable(false);
        underMaintenanceDialog = builder.create();
        underMaintenanceDialog.setOwnerActivity(activity);
        underMaintenanceDialog.show();
        styleMessage(activity, underMaintenanceDialog);
    }

    public static void removeUnderMaintenancePopup() {
        if (underMaintenanceDialog != null && underMaintenanceDialog.isShowing()) {
            Activity owner = underMaintenanceDialog.getOwnerActivity();
            // Dismiss is skipped while the owner activity is finishing; the reference is cleared
            // in every case.
            if (owner != null && !owner.isFinishing()) {
                underMaintenanceDialog.dismiss();
            }
        }
        underMaintenanceDialog = null;
    }

    private static void styleMessage(Activity activity, AlertDialog dialog) {
        // android.R.id.message is the dialog's built-in message view; when it is not found,
        // nothing is styled.
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setTextColor(ContextCompat.getColor(activity, R.color.primary_color));
            message.setGravity(Gravity.CENTER_HORIZONTAL);
            // getDimension returns pixels; the cast drops any fraction.
            int padding = (int) activity.getResources().getDimension(R.dimen.major_update_text_padding);
            message.setPadding(0, padding, 0, padding);
        }
    }

    public static int getLoadMoreBeforeLast() {
        // A fixed count of 3, the same for every list that asks.
        return 3;
    }

    /**
     * Card payment is offered while the config has a card offer.
     */
    public static boolean isStripeEnabled() {
        // Reads the static DefaultConfig value, so it follows the last successful
        // fetchDefaultConfig, or the field's initial value before one.
        return DefaultConfig.stripeOffer > 0;
    }

    public static boolean isUserLoggedInWithFacebook() {
        ParseUser user = ParseUser.getCurrentUser();
        // false when no user is logged in.
        return user != null && ParseFacebookUtils.isLinked(user);
    }

    /**
     * For a Facebook user, saves the current Graph picture url as userImage when it changed.
     */
    public static void updateFacebookProfileImage(final ParseUser user) {
        // No request is made without a Facebook-linked user and a current access token.
        if (user == null || !ParseFacebookUtils.isLinked(user) || AccessToken.getCurrentAccessToken() == null) {
            return;
        }
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object == null || response == null || response.getError() != null) {
                    return;
                }
                JSONObject picture = object.optJSONObject("picture");
                JSONObject data = picture != null ? picture.optJSONObject("data") : null;
                String url = data != null ? data.optString("url") : "";
                // Only a non-empty url that differs from the stored one is saved, so repeated
                // calls with an unchanged picture make no write.
                if (!url.isEmpty() && !url.equals(user.getString(User.userImage))) {
                    user.put(User.userImage, url);
                    user.saveInBackground();
                }
            }
        });
        Bundle parameters = new Bundle();
        // Only the large picture field is requested.
        parameters.putString("fields", "picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Links this installation to the current user.
     */
    public static void registerParsePush() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // Needs a logged-in user; otherwise nothing is saved.
        if (installation != null && ParseUser.getCurrentUser() != null) {
            installation.put(Installation.user_obj, ParseUser.getCurrentUser());
            installation.saveInBackground();
        }
    }

    /**
     * isUserVip follows the user's isVIP flag on the server.
     */
    public static void checkIfUserSubscribed(final QueryListener listener) {
        ParseUser user = ParseUser.getCurrentUser();
        // Without a user the flag becomes false and queryError receives null instead of an
        // exception.
        if (user == null) {
            isUserVip = false;
            if (listener != null) {
                listener.queryError(null);
            }
            return;
        }
        // The fetch refreshes the cached user from the server before isVIP is read.
        user.fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null && object != null) {
                    // On failure isUserVip keeps its previous value.
                    isUserVip = object.getBoolean(User.isVIP);
                    if (listener != null) {
                        listener.querySuccessful(object);
                    }
                } else if (listener != null) {
                    listener.queryError(e);
                }
            }
        });
    }

    /**
     * The constant whose value is type, or Empty.
     */
    public static UploadEnum getUploadEnum(String type) {
        // A null type equals no value and gives Empty.
        for (UploadEnum uploadEnum : UploadEnum.values()) {
            if (uploadEnum.getValue().equals(type)) {
                return uploadEnum;
            }
        }
        return UploadEnum.Empty;
    }

    public static ArrayList<SettingsDTO> getSettings(Activity activity) {
        ArrayList<SettingsDTO> settings = new ArrayList<SettingsDTO>();
        // The order of the adds is the order of the rows; the key identifies each row, and "store"
        // is the row the drawer shows the balance on.
        settings.add(getSetting(activity, "professionals", R.string.professionals, R.drawable.settings_professionals));
        settings.add(getSetting(activity, "store", R.string.settings_store, R.drawable.settings_store));
        settings.add(getSetting(activity, "language", R.string.settings_language, R.drawable.settings_language));
        settings.add(getSetting(activity, "share", R.string.settings_share, R.drawable.settings_share));
        settings.add(getSetting(activity, "help", R.string.settings_help, R.drawable.settings_help));
        settings.add(getSetting(activity, "facebook", R.string.settings_facebook, R.drawable.settings_facebook));
        settings.add(getSetting(activity, "instagram", R.string.settings_instagram, R.drawable.settings_instagram));
        settings.add(getSetting(activity, "twitter", R.string.settings_twitter, R.drawable.settings_twitter));
        return settings;
    }

    /**
     * "update" must stay last: SettingsAdapter drops the last row when no update is due.
     */
    public static ArrayList<SettingsDTO> getProfSettings(Activity activity) {
        ArrayList<SettingsDTO> settings = new ArrayList<SettingsDTO>();
        settings.add(getSetting(activity, "messages", R.string.fragment_inbox_text, R.drawable.settings_messages));
        settings.add(getSetting(activity, "statistics", R.string.settings_statistics, R.drawable.settings_statistics));
        settings.add(getSetting(activity, "wallet", R.string.settings_wallet, R.drawable.settings_wallet));
        settings.add(getSetting(activity, "professionals", R.string.professionals, R.drawable.settings_professionals));
        settings.add(getSetting(activity, "language", R.string.settings_language, R.drawable.settings_language));
        settings.add(getSetting(activity, "help", R.string.settings_help, R.drawable.settings_help));
        settings.add(getSetting(activity, "update", R.string.settings_update, R.drawable.settings_update));
        return settings;
    }

    private static SettingsDTO getSetting(Activity activity, String key, int name, int image) {
        SettingsDTO setting = new SettingsDTO();
        setting.key = key;
        // The name text is resolved now, in the activity's current locale.
        setting.name = activity.getString(name);
        setting.image = image;
        return setting;
    }

    /**
     * The FollowProfessional row is saved by the caller; this subscribes to the professional's
     * push channel.
     */
    public static void followProfessional(String professionalObjectId) {
        // The channel is "professional_" plus the id, for example "professional_abc123".
        ParsePush.subscribeInBackground("professional_" + professionalObjectId);
    }

    /**
     * The FollowProfessionalVoice row is saved by the caller; this subscribes to the channel that
     * tells when the professional takes calls.
     */
    public static void followProfessionalVoice(String professionalObjectId) {
        // The channel is "professional_voice_" plus the id, separate from the plain follow
        // channel.
        ParsePush.subscribeInBackground("professional_voice_" + professionalObjectId);
    }

    /**
     * The caller deletes the rows; this leaves both channels.
     */
    public static void unfollowProfessional(String professionalObjectId) {
        // The two unsubscriptions run on their own in the background; neither waits for the other.
        ParsePush.unsubscribeInBackground("professional_" + professionalObjectId);
        ParsePush.unsubscribeInBackground("professional_voice_" + professionalObjectId);
    }

    /**
     * Column 2 (the product id) of every R.array.purchase_store row.
     */
    public static String[] getPurchaseStoreArrayKeys(Activity activity) {
        String[][] items = getArrayFromResource(activity, R.array.purchase_store);
        String[] keys = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            // Each row needs at least three entries.
            keys[i] = items[i][2];
        }
        return keys;
    }

    /**
     * The purchase_store row of the product id, or null.
     */
    public static String[] getPurchaseItemInfo(Context ctx, String sku) {
        for (String[] item : getArrayFromResource(ctx, R.array.purchase_store)) {
            // An exact, case-sensitive match; the first matching row is returned.
            if (item[2].equals(sku)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Column 8 (the regular price, a whole number) of the product's row, or "".
     */
    public static String getPurchasePrice(Context ctx, String sku) {
        String[] item = getPurchaseItemInfo(ctx, sku);
        // A matching row needs at least nine entries.
        return item != null ? item[8] : "";
    }

    public static void sendMixPanelProfile(MixpanelAPI mixpanel) {
        ParseUser user = ParseUser.getCurrentUser();
        if (mixpanel == null || user == null) {
            return;
        }
        MixpanelAPI.People people = mixpanel.getPeople();
        // identify with the objectId ties the profile to this user.
        people.identify(user.getObjectId());
        JSONObject properties = new JSONObject();
        try {
            properties.put("$name", user.getString(User.fullname));
            // $name and $email are Mixpanel's reserved profile properties.
            properties.put("$email", user.getEmail());
            properties.put("AppLanguage", getLanguageCode(getLanguageId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The properties are sent even if a put failed, with whatever was added before it.
        people.set(properties);
    }

    public static void initializeTwitter(Context ctx) {
        // The key and secret come from string resources.
        Fabric.with(ctx, new Twitter(new TwitterAuthConfig(ctx.getString(R.string.twitter_key), ctx.getString(R.string.twitter_secret))));
    }
}
