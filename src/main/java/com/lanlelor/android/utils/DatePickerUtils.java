/*
 * Keeps a chosen date as an English "MM/dd/yyyy" string, updates it from a DatePicker's change
 * callback, and shows it in the holder view in a format chosen by the app language. onDateChanged
 * feeds updateText, which stores the date, redraws the holder through setDobText and
 * getDateAccToLocale, and then notifies the expand listener. The static helpers parse and reformat
 * the same stored format and return "" or 0 when parsing fails.
 */
package com.lanlelor.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.widgets.ExpandableDateItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerUtils implements DatePicker.OnDateChangedListener {
    public Context mContext;
    private ExpandableDateItem.ExpandListener expandListener;
    public String currentDate = "";
    public View holder;

    public DatePickerUtils(Activity context, View holder) {
        mContext = context;
        this.holder = holder;

    }

    /**
     * Normalises the stored date, so "3/5/2020" becomes "03/05/2020". A value that cannot be
     * parsed is stored as "".
     */
    public void setCurrentDate(String currentDate) {
        if (currentDate == null) {
            this.currentDate = "";
        } else {
            this.currentDate = getDateInEnglish(currentDate);
        }
    }

    public void setExpandListener(ExpandableDateItem.ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public void showDatePicker() {
    }

    /**
     * Parses and re-formats with the same pattern, which pads month and day to two digits. Null
     * input raises NullPointerException, which is caught, so both null and unparseable text return
     * "".
     */
    public static String getDateInEnglish(String date) {
        String date2 = "";

        SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        try {
            date2 = sdf1.format(sdf1.parse(date));
        } catch (ParseException pe) {
            pe.printStackTrace();
        } catch (NullPointerException ne) {

        }
        return date2;
    }

    /**
     * Returns 0 for null or unparseable input; for example, "07/04/1999" gives 1999.
     */
    public static int getYear(String date) {
        int year = 0;
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        try {
            Date realDate = sdf1.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(realDate);
            year = cal.get(Calendar.YEAR);
        } catch (ParseException pe) {
            pe.printStackTrace();
        } catch (NullPointerException ne) {

        }
        return year;
    }

    /**
     * Only year, month and day are set, so the result is 1 January 1900 at the current time of
     * day.
     */
    public Date getMinimumDate() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, 1900);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    /**
     * Takes the zero-based month that DatePicker reports, so month 0, day 5, year 2020 is stored
     * as "01/05/2020". A zero day or year leaves everything unchanged.
     */
    public void updateText(int monthOfYear, int dayOfMonth, int selectedYear) {
        if (dayOfMonth == 0 || selectedYear == 0) {
            return;
        }

        String day = "";
        if (dayOfMonth < 10) {
            day += "0";
        }
        day += String.valueOf(dayOfMonth);

        monthOfYear++;
        String month = "";
        if (monthOfYear < 10) {
            month += "0";
        }
        month += String.valueOf(monthOfYear);

        currentDate = month + "/" + day + "/" + selectedYear;
        setDobText(MyUtility.getLocaleDependingOnLanguage(MyUtility.getLanguageId()), currentDate);
        if (expandListener != null) {
            expandListener.newItemSelected(null);
        }
    }

    /**
     * English and Turkey get "MMM d, yyyy", other left-to-right languages get "d/MM/yyyy", and
     * right-to-left languages get "yyyy/MM/d".
     */
    public static String getDateFormat() {
        if (MyUtility.isLeftToRight(MyUtility.getLanguageId())) {
            if (MyUtility.getLanguageId() == MpLanguages.English.getValue()) {
                return "MMM d, yyyy";
            } else if (MyUtility.getLanguageId() == MpLanguages.Turkey.getValue()) {
                return "MMM d, yyyy";
            } else {
                return "d/MM/yyyy";
            }

        } else {
            return "yyyy/MM/d";
        }
    }

    /**
     * Reads the stored English format and writes the language format in the given locale. For
     * example, "01/05/2020" becomes "Jan 5, 2020" with the English pattern and an English locale.
     * Null, empty or unparseable input gives "".
     */
    public static String getDateAccToLocale(Locale locale, String date) {
        if (date == null || date.equals("")) {
            return "";
        }
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy", new Locale("EN"));
        SimpleDateFormat sdf2 = new SimpleDateFormat(getDateFormat(), locale);
        String date2 = "";
        try {
            Date realDate = sdf1.parse(date);
            date2 = sdf2.format(realDate);
        } catch (ParseException p) {
            p.printStackTrace();
        }
        return date2;
    }

    /**
     * Does nothing unless the holder is a TextView; a null date clears its text.
     */
    public void setDobText(Locale locale, String date) {
        if (holder instanceof TextView) {
            if (date != null) {
                ((TextView) holder).setText(getDateAccToLocale(locale, date));
            } else {
                ((TextView) holder).setText("");
            }
        }
    }

    public String getDateString() {
        return currentDate;
    }

    /**
     * Joins month and day without the year, so "01/05/2020" gives "0105". Any value that does not
     * split into exactly three parts gives "".
     */
    public String getDateForZodiac() {
        String[] split = currentDate.split("/");
        if (split != null) {
            if (split.length == 3) {
                return split[0] + split[1];
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Reorders the picker's arguments to match updateText's month, day, year order.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        updateText(monthOfYear, dayOfMonth, year);
    }
}
