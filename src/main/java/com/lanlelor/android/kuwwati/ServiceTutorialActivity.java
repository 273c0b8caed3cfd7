/*
 * Shows a tutorial text passed in the launching intent under the TUTOTRIAL key, with a back button
 * and no ad layout.
 */
package com.lanlelor.android.kuwwati;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlelor.android.raw.Constants;

public class ServiceTutorialActivity extends GeneralActivity {

    private ViewGroup reppetetiveLayout;
    private TextView tutorial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts as empty, so the text view stays blank when the intent has no extras.
        String tutotrialText = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tutotrialText = extras.getString(Constants.TUTOTRIAL);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_tutorial);
        reppetetiveLayout = findViewById(R.id.notification_details_reppetetive_layout);

        tutorial = findViewById(R.id.service_tutorial_text);
        tutorial.setText(tutotrialText);

        initializeBackButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }
}
