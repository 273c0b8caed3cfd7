/*
 * Lists three fixed languages and lets the user switch the app language. Tapping any language
 * other than the current one shows the loader and writes that language's code to both the Parse
 * current user and the current installation. Only after the user save succeeds does the app
 * language change and the list redraw. If no user is logged in, neither save is made.
 */
package com.lanlelor.android.kuwwati;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanlelor.android.adapters.LanguageListAdapter;
import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.raw.database.Installation;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.utils.MyUtility;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;

public class LanguageActivity extends GeneralActivity {
    private ListView languageList;
    private LanguageListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        initializeBackButton();
        initializeViews();
    }


    private void initializeViews() {
         // Final because the click listener captures it. The adapter gets the same list, so a row
         // position indexes straight into it: position 1 is English.
         final ArrayList<MpLanguages> languages = new ArrayList<MpLanguages>();
        languages.add(MpLanguages.Arabic);
        languages.add(MpLanguages.English);
        languages.add(MpLanguages.Turkey);

        languageList = (ListView) findViewById(R.id.language_list_view);
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the language already in use does nothing, so no save is made and no
                // loader appears.
                if(languages.get(position).getValue() != MyUtility.getLanguageId()) {
                    if(loader != null) {
                        loader.show();
                    }
                    changeLanguage(languages, position);
                }
            }
        });
        adapter = new LanguageListAdapter(this, languages);
        languageList.setAdapter(adapter);

    }

    private void changeLanguage(final  ArrayList<MpLanguages> languages, final int position) {
        if(ParseUser.getCurrentUser() != null) {
            // The string code from getLanguageCode is stored, not the numeric id that the
            // comparison above uses.
            ParseUser.getCurrentUser().put(User.appLanguage, MyUtility.getLanguageCode(languages.get(position).getValue()));
            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                // The app language switches only after the user save succeeds. A
                                // failed save changes nothing and shows the error.
                                if(e == null) {
                                    if(loader != null) {
                                        loader.hide();
                                    }
                                    MyUtility.changeAppLanguage(languages.get(position).getValue(), LanguageActivity.this);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    handleError(e);

                                }
                            }
                        });

            // The installation is saved without waiting for the user save and without a callback,
            // so its result is never checked. It is saved even if the user save later fails.
            ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
            currentInstallation.put(Installation.appLanguage, MyUtility.getLanguageCode(languages.get(position).getValue()));
            currentInstallation.saveInBackground();


        }

    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }

}
