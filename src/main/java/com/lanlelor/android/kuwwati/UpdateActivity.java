/*
 * Downloads an app update from DefaultConfig.profUpdateLink into a file at the external storage
 * root, then hands that file to the system installer. The download button checks storage
 * permission first, then the network, and then starts the DownloadTask created in onCreate. This
 * activity listens to that task, so taskPreExecute, onProgressUpdate and taskPostExecute drive the
 * donut progress view and the install step. A fromSettings extra decides whether an Up button
 * appears and whether back always leaves.
 */
package com.lanlelor.android.kuwwati;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.database.DefaultConfig;
import com.lanlelor.android.service.AsyncTaskMethodsListener;
import com.lanlelor.android.service.DownloadTask;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.utils.PermissionUtils;
import com.lanlelor.android.widgets.Popup;

import java.io.File;
import java.net.HttpURLConnection;

public class UpdateActivity extends SessionActivity implements AsyncTaskMethodsListener {
    
    private View downloadButton;
    private DonutProgress progress;
    private TextView updateVersion;
    private DownloadTask updateTask;
    private TextView updateText;
    /**
     * Stays false when the intent has no extras.
     */
    private boolean fromSettings = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        if(b!=null)
            fromSettings = b.getBoolean(Constants.UPDATE_FROM_SETTINGS);
        
        setContentView(R.layout.activity_upload);
        

        initializeBackButton();
        initializeViews();

        // The target path here must match the one rebuilt in taskPostExecute, or the installer
        // would open a file other than the downloaded one.
        updateTask = new DownloadTask(UpdateActivity.this, Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Constants.UPDATED_APP_NAME);
        updateTask.setListener(UpdateActivity.this);
    }

    private void initializeViews() {
        
        downloadButton = findViewById(R.id.update_button);
        progress = (DonutProgress) findViewById(R.id.loader_donut_progress);
        updateVersion = (TextView) findViewById(R.id.update_version);
        updateText = (TextView) findViewById(R.id.update_activity_update_text);
        
        // Shows the current_version label followed by the app's version name written in locale
        // digits.
        String versionText = getString(R.string.current_version) + MyUtility.getNumberInLocaleFormat(String.valueOf(MyUtility.getVersionName(this)));
        updateVersion.setText(versionText);

        downloadButton.setOnClickListener(listener);
    }

    protected void initializeBackButton(){
        if (fromSettings)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        else
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * When not opened from settings, back works only if this is the task root; otherwise the press
     * is ignored.
     */
    @Override
    public void onBackPressed() {
        if(fromSettings)
            super.onBackPressed();
        else
            if(isTaskRoot())
                super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // storage permission request
            case Constants.EXTERNAL_STORAGE_PERMISSION: {
                // A grant re-runs the click handler so the download starts without a second tap; a
                // denial or empty result does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    listener.onClick(downloadButton);
                }
                break;
            }
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(PermissionUtils.checkStoragePermissionsGranted(UpdateActivity.this)){
                if (MyUtility.isNetworkAvailable(UpdateActivity.this)) {

                    // An AsyncTask instance can run only once, so the button is dimmed and its
                    // listener removed right after starting it.
                    updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DefaultConfig.profUpdateLink);

                    downloadButton.setAlpha((float) 0.3);
                    downloadButton.setOnClickListener(null);

                } else
                    showNoInternetPopup();
            }else{
                PermissionUtils.requestStoragePermission(UpdateActivity.this, Constants.EXTERNAL_STORAGE_PERMISSION);
            }

        }
    };
    
    public void showNoInternetPopup(){
        final Popup popup = new Popup(UpdateActivity.this);

        popup.setPopupTitle(getString(R.string.no_internet));

        popup.setRightButtonText(getString(R.string.ok));

        popup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.hide();
            }
        });

        popup.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up goes through onBackPressed so the same fromSettings rule applies to it.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void taskPreExecute() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void taskPostExecute(int updateResult) {
        progress.setVisibility(View.INVISIBLE);
        // Any HTTP status other than 200 is reported as missing internet and the install step is
        // skipped.
        if (updateResult != HttpURLConnection.HTTP_OK) {
            showNoInternetPopup();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent promptInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE,
                    FileProvider.getUriForFile(UpdateActivity.this, getString(R.string.file_provider), new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                            + Constants.UPDATED_APP_NAME)))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(promptInstall);

        } else {
            Uri localUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + Constants.UPDATED_APP_NAME));
            Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(localUri, "application/vnd.android.package-archive")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(promptInstall);

        }
        // The activity closes once the installer has been launched.
        finish();

    }

    @Override
    public void onProgressUpdate(int newProgress) {
        progress.setProgress(newProgress);
    }
}
