/*
 * Shows a non-cancelable dialog explaining why a permission is needed, chosen by a Constants
 * request code. On "allow" it either asks the system for the matching permission or opens the app
 * settings. Other helpers request or check storage, audio, call and location permissions. The
 * dialog's request code is passed on as the requestPermissions code, so the Activity's result
 * callback gets the same value it gave showStorageDialog. Location is requested at most once, as
 * recorded by a stored boolean.
 */
package com.lanlelor.android.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.Constants;

public class PermissionUtils {

    /**
     * Despite its name it handles eight request codes. Any other code leaves the layout's default
     * text, and "allow" then only closes the dialog.
     */
    public static void showStorageDialog(final Activity mContext, final int requestCode) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = mContext.getLayoutInflater().inflate(R.layout.widget_permission_popup, null);

        TextView dialogText = (TextView) view.findViewById(R.id.permission_dialog_text);
        View btnAllow = view.findViewById(R.id.permission_dialog_yes);
        View btnDontAllow = view.findViewById(R.id.permission_dialog_no);


        //generate the content acc to the request code
        switch (requestCode) {
            // This code and EXTERNAL_PROFILE_IMAGE_STORAGE_PERMISSION show the same text.
            case Constants.EXTERNAL_GALLERY_AND_CAMERA_STORAGE_PERMISSION:
                dialogText.setText(R.string.dialog_profile_image_access_title);
                break;
            case Constants.EXTERNAL_AND_RECORD_AUDIO_PERMISSION:
                dialogText.setText(R.string.dialog_audio_storage_access_title);
                break;

            case Constants.EXTERNAL_PROFILE_IMAGE_STORAGE_PERMISSION:
                dialogText.setText(R.string.dialog_profile_image_access_title);
                break;
            case Constants.RECORD_AUDIO_PERMISSION:
                dialogText.setText(R.string.dialog_audio_access_title);
                break;
            case Constants.EXTERNAL_STORAGE_PERMISSION:
                dialogText.setText(R.string.dialog_storage_for_recorder_title);
                break;
            case Constants.RECORD_AUDIO_FOR_CALL_PERMISSION:
                dialogText.setText(R.string.dialog_audio_call_access_title);
                break;
            case Constants.PROF_CALL_PERMISSION:
                dialogText.setText(R.string.dialog_prof_call_access_title);

                break;
            case Constants.CALL_PERMISSION:
                dialogText.setText(R.string.dialog_call_access_title);
                break;
        }
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        // Back and touches outside cannot close the dialog, so the user must press one of the two
        // buttons.
        alertDialog.setCancelable(false);
        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                //on allow button click see whether to go to settings or show the system dialog:
                //a previously denied permission sends the user to the app settings, otherwise the system dialog is shown
                switch (requestCode) {
                    case Constants.EXTERNAL_GALLERY_AND_CAMERA_STORAGE_PERMISSION:
                        // Below API 23 there are no runtime rationale checks, so the request
                        // helper is called directly.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (mContext.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                MyUtility.openSettingsActivity(mContext);
                            else
                                PermissionUtils.requestStoragePermission(mContext, requestCode);


                        } else
                            PermissionUtils.requestStoragePermission(mContext, requestCode);

                        break;
                    case Constants.EXTERNAL_AND_RECORD_AUDIO_PERMISSION:
                        if (Build.VERSION.SDK_INT >= 23) {
                            // The logic is inverted compared with the single-permission cases: it
                            // requests only when neither permission would show a rationale. If
                            // either one would, it opens settings.
                            if (!mContext.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !mContext.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO))
                                PermissionUtils.requestAudioAndStoragePermission(mContext, requestCode);
                            else
                                MyUtility.openSettingsActivity(mContext);
                        } else
                            PermissionUtils.requestAudioAndStoragePermission(mContext, requestCode);

                        break;
                    case Constants.EXTERNAL_PROFILE_IMAGE_STORAGE_PERMISSION:
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (mContext.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                MyUtility.openSettingsActivity(mContext);
                            else
                                PermissionUtils.requestStoragePermission(mContext, requestCode);


                        } else
                            PermissionUtils.requestStoragePermission(mContext, requestCode);
                        break;
                    case Constants.RECORD_AUDIO_PERMISSION:
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (mContext.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO))
                                MyUtility.openSettingsActivity(mContext);
                            else
                                PermissionUtils.requestAudioPermission(mContext, requestCode);
                        } else
                            PermissionUtils.requestAudioPermission(mContext, requestCode);
                        break;
                    case Constants.EXTERNAL_STORAGE_PERMISSION:
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (mContext.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                MyUtility.openSettingsActivity(mContext);
                            else
                                PermissionUtils.requestStoragePermission(mContext, requestCode);
                        } else
                            PermissionUtils.requestStoragePermission(mContext, requestCode);
                        break;
                    // Handled exactly like RECORD_AUDIO_PERMISSION; it differs only in its text
                    // and in the "don't allow" button, which also closes the activity.
                    case Constants.RECORD_AUDIO_FOR_CALL_PERMISSION:
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (mContext.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO))
                                MyUtility.openSettingsActivity(mContext);
                            else
                                PermissionUtils.requestAudioPermission(mContext, requestCode);
                        } else
                            PermissionUtils.requestAudioPermission(mContext, requestCode);
                        break;
                    // PROF_CALL_PERMISSION and CALL_PERMISSION behave the same on "allow"; only
                    // their text differs.
                    case Constants.PROF_CALL_PERMISSION:
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (mContext.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE))
                                MyUtility.openSettingsActivity(mContext);
                            else
                                PermissionUtils.requestPhoneCall(mContext, requestCode);
                        } else
                            PermissionUtils.requestPhoneCall(mContext, requestCode);
                        break;
                    case Constants.CALL_PERMISSION:
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (mContext.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE))
                                MyUtility.openSettingsActivity(mContext);
                            else
                                PermissionUtils.requestPhoneCall(mContext, requestCode);

                        } else {
                            PermissionUtils.requestPhoneCall(mContext, requestCode);
                        }
                        break;
                }
            }
        });

        btnDontAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // For 118 the calling activity cannot continue without the permission, so refusing
                // closes the dialog and then the activity.
                if (requestCode != Constants.RECORD_AUDIO_FOR_CALL_PERMISSION) {
                    //just close the dialog for every other request
                    alertDialog.dismiss();
                } else {
                    //close the activty on don't allow if it is for   audio permission before record
                    alertDialog.dismiss();
                    // The dialog is dismissed before finishing, so its window is not left attached
                    // to an activity that is closing.
                    mContext.finish();
                }

            }
        });

        alertDialog.show();
    }

    /////////////request write permission
    public static void requestStoragePermission(Activity mContext, int requestType) {
        // If the permission is already granted, nothing is requested and the Activity gets no
        // result callback, so the caller must handle that case itself.
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)

        {

            ActivityCompat.requestPermissions(mContext,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestType);
        }
    }

    //////////request audio permission
    public static void requestAudioPermission(Activity mContext, int requestType) {

        // Same rule as the storage request: when RECORD_AUDIO is already held, no request is made
        // and no callback arrives.
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)

            ActivityCompat.requestPermissions(mContext,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    requestType);

    }

    ///////request audio and write permission
    public static void requestAudioAndStoragePermission(Activity mContext, int requestType) {


        // Both permissions are requested if either is missing; the system prompts only for the one
        // not yet granted and reports the other as granted.
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED

                ||ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(mContext,
                    new String[]{Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestType);
    }


    //////////check whether the audio and storage permission is granted or not
    public static boolean checkStorageAndAudioPermissionsGranted(Activity mContext) {
        // True only when both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are granted.
        boolean isGranted = false;
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            isGranted = true;
        }
        return isGranted;

    }

    //////////check whether the storage permission is granted or not
    public static boolean checkStoragePermissionsGranted(Activity mContext) {
        boolean isGranted = false;

        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            isGranted = true;
        }
        return isGranted;

    }

    //////////check whether the audio permission is granted or not
    public static boolean checkAudioPermissionsGranted(Activity mContext) {
        boolean isGranted = false;
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

            isGranted = true;
        }
        return isGranted;

    }

    //////////request call permission
    public static void requestPhoneCall(Activity mContext, int requestType) {

        // Unlike the other request helpers, this one always calls requestPermissions without
        // checking first, so the result callback fires even when CALL_PHONE is already held.
        ActivityCompat.requestPermissions(mContext,
                new String[]{Manifest.permission.CALL_PHONE},
                requestType);

    }
    //request location permission

    public static void askForLocation(Activity mContext, int requestType) {
        // The flag is written right after the request, whatever the answer. Later calls do nothing
        // even after a denial, so callers must check access with checkLocationPermissionGranted.
        if (!MyUtility.GetBooleanImmortal(Constants.DID_ASK_FOR_LOCATION)) {
            ActivityCompat.requestPermissions(mContext,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    requestType);
            MyUtility.AddBooleanImmortal(Constants.DID_ASK_FOR_LOCATION, true);
        }

    }


    public static boolean checkLocationPermissionGranted(Activity mContext) {
       // True only when both fine and coarse location are granted.
       return ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext,
               Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

    }
}
