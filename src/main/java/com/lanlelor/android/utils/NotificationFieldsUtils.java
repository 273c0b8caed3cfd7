/*
 * Fills a ViewGroup with label/value rows built from a Parse request object. The rows are the
 * name, then gender, date of birth, one row per extra question and the request text, each added
 * only when its data is present. The wording depends on whether the current Parse user has a
 * professional object. For professionals the name is shortened by getUserNameForProf, which uses
 * checkFirstWord to keep either the first word or the first two words.
 */
package com.lanlelor.android.utils;

import android.content.Context;
import android.view.ViewGroup;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.database.InfoRequest;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.widgets.NotificationDisplayItem;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFieldsUtils {

    ///inflate some fields into the view group that contains fields related to the Push notification content
    public static void inflateFields(Context context, ViewGroup layout_for_inflating, ParseObject notificationObject) {
        // Clearing first lets the same layout be filled again without duplicate rows.
        layout_for_inflating.removeAllViews();

        NotificationDisplayItem nameItem = new NotificationDisplayItem(context);
        // Requires a logged-in Parse user, because getCurrentUser() is used without a null check.
        if (ParseUser.getCurrentUser().getParseObject(User.professional_obj) != null) {
            // For professionals fullName must be non-null, because getUserNameForProf splits it.
            nameItem.init(context.getString(R.string.name), getUserNameForProf(notificationObject.getString(InfoRequest.fullName)));
        } else {
            nameItem.init(context.getString(R.string.name), notificationObject.getString(InfoRequest.fullName));
        }
        layout_for_inflating.addView(nameItem);


        if (notificationObject.getString(InfoRequest.gender) != null) {
            NotificationDisplayItem genderItem = new NotificationDisplayItem(context);
            // The match is exact and case-sensitive: any value other than "male", such as "Male",
            // shows the female label.
            if (notificationObject.getString(InfoRequest.gender).equals("male"))
                genderItem.init(context.getString(R.string.gender), context.getString(R.string.edit_profile_male));
            else
                genderItem.init(context.getString(R.string.gender), context.getString(R.string.edit_profile_female));
            layout_for_inflating.addView(genderItem);
        }


        // An empty date string is skipped just like a missing one; a present date is formatted for
        // the locale of the current language.
        if (notificationObject.getString(InfoRequest.dateOfBirthString) != null && notificationObject.getString(InfoRequest.dateOfBirthString).length() > 0) {
            NotificationDisplayItem dateOfBirthItem = new NotificationDisplayItem(context);
            dateOfBirthItem.init(context.getString(R.string.date_of_birth), DatePickerUtils.getDateAccToLocale(MyUtility.getLocaleDependingOnLanguage(MyUtility.getLanguageId()), notificationObject.getString(InfoRequest.dateOfBirthString)));
            layout_for_inflating.addView(dateOfBirthItem);
        }

        {
            JSONArray extraQuestionsArray = notificationObject.getJSONArray(InfoRequest.extraQuestions);
            // When the extra questions array is absent, the block is skipped and the rows before
            // and after it are unaffected.
            if (extraQuestionsArray != null) {

                for (int i = 0; i < extraQuestionsArray.length(); i++) {
                    try {
                        // Each element needs string "key" and "value" fields. A bad element is
                        // skipped and logged, and the later elements are still added.
                        JSONObject item = extraQuestionsArray.getJSONObject(i);

                        NotificationDisplayItem questionItem = new NotificationDisplayItem(context);
                        questionItem.init(item.getString("key"), item.getString("value"));

                        layout_for_inflating.addView(questionItem);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }


        if (notificationObject.getString(InfoRequest.requestText) != null && notificationObject.getString(InfoRequest.requestText).length() > 0) {
            NotificationDisplayItem problemItem = new NotificationDisplayItem(context);
            // Professionals see the neutral problem label; other users see the label addressed to
            // themselves.
            if (ParseUser.getCurrentUser().getParseObject(User.professional_obj) != null) {
                problemItem.init(context.getString(R.string.what_is_problem), notificationObject.getString(InfoRequest.requestText));
            } else {
                problemItem.init(context.getString(R.string.what_is_your_problem), notificationObject.getString(InfoRequest.requestText));
            }

            layout_for_inflating.addView(problemItem);
        }


    }

    /////check this word whether it is among relationship words or not
    public static boolean checkFirstWord(String firstWordString) {
        boolean isRelationWord = false;
        // Matching is exact, so each spelling variant must be listed on its own; a word with extra
        // characters attached is not recognized.
        List<String> strings = Arrays.asList("أبو", "ابو", "إبو", "أم", "ام", "إم", "بن", "بنت", "عبد");
        if (strings.contains(firstWordString))
            isRelationWord = true;

        return isRelationWord;
    }

    ///handle user name when initializing title value in name item row
    public static String getUserNameForProf(String fullNameString) {
        // Splits on single spaces. "Ali Hassan Omar" becomes "Ali", and a name whose first word is
        // in the list keeps two words. A single word is returned unchanged. A leading space gives
        // an empty first word, so the result is an empty string.
        String splitWords[] = fullNameString.split(" ");
        if (splitWords.length > 1) {
            if (checkFirstWord(splitWords[0])) {
                fullNameString = splitWords[0] + " " + splitWords[1];
            } else
                fullNameString = splitWords[0];
        }
        return fullNameString;
    }
}
