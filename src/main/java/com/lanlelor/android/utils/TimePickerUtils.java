/*
 * Shows a time picker dialog, keeps the chosen hour and minute, and writes them as 12-hour AM/PM
 * text into the holder view when it is a TextView. onTimeSet passes the dialog result to
 * updateText, which stores the values and formats them in the locale for the app language.
 * showTime opens the dialog at the stored time. The static getTimeInLocaleFormat re-renders an
 * English 12-hour string in another locale.
 */
package com.lanlelor.android.utils;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimePickerUtils implements TimePickerDialog.OnTimeSetListener {

    public View holder;
    public Context mContext;
    public String currentTime = "";
    public int currentHour = 0, currentMinute = 0;

    public TimePickerUtils(Activity context, View holder) {
        this.mContext = context;
        this.holder = holder;
    }

    public void showTime() {
        // false asks the dialog for a 12-hour clock.
        TimePickerDialog mTimePicker = new TimePickerDialog(mContext, this, currentHour, currentMinute, false);
        mTimePicker.show();
    }

    public String getTimeInstance(Locale locale, int hour, int minute) {

        // Builds an unpadded string such as 9:5:00, which the HH:mm:ss parser still reads as
        // 09:05; in an English locale that formats as 09:05 AM.
        String timeInput = hour + ":" + minute + ":00";
        SimpleDateFormat sdfInput = new SimpleDateFormat("HH:mm:ss");

        Date dateInput;
        try {
            dateInput = sdfInput.parse(timeInput);
            SimpleDateFormat sdfOutput = new SimpleDateFormat("hh:mm a", locale);
            String formattedTime = sdfOutput.format(dateInput);
            return formattedTime;
        } catch (ParseException e) {
            e.printStackTrace();
            // A string that fails to parse yields an empty string.
            return "";
        }
    }

    public static String getTimeInLocaleFormat(Locale locale, String time) {
        // The input must be English 12-hour text such as 09:05 PM; anything that fails to parse
        // returns an empty string.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", new Locale("EN"));
        Date date = null;
        try {
            date = sdf.parse(time);
            SimpleDateFormat sdfOutput = new SimpleDateFormat("hh:mm a", locale);
            String formattedTime = sdfOutput.format(date);
            return formattedTime;
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void updateText(int hours, int minutes) {
        currentHour = hours;
        currentMinute = minutes;
        setTimeText(getTimeInstance(MyUtility.getLocaleDependingOnLanguage(MyUtility.getLanguageId()), currentHour, currentMinute));
    }

    public void setTimeText(String time) {
        if (holder instanceof TextView) {
            // A null time shows hour 0 and minute 0, which formats as 12:00 AM in English.
            if (time != null) ((TextView) holder).setText(time);
            else ((TextView) holder).setText(getTimeInstance(MyUtility.getLocaleDependingOnLanguage(MyUtility.getLanguageId()), 0, 0));
        }
    }

    public String getTimeText(Locale locale) {
        return getTimeInstance(locale, currentHour, currentMinute);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        updateText(hourOfDay, minute);
    }
}
