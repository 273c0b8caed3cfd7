/*
 * The twelve zodiac signs, in order from Capricorn to Sagittarius. Each sign holds its English,
 * Arabic and Turkish names and a drawable id. getValue picks the name for the current app language
 * and falls back to English.
 */
package com.lanlelor.android.raw;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.utils.MyUtility;

public enum ZodiacEnum {
    /**
     * The declaration order starts at Capricorn, so ordinal() runs 0 for Capricorn through 11 for
     * Sagittarius, and reordering would shift those numbers.
     */
    Capricorn("Capricorn" , "الجدي", "Oğlak", R.drawable.zodiac_capricorn),
    Aquarius("Aquarius" , "الدلو", "Kova", R.drawable.zodiac_aquarius),
    Pisces("Pisces" , "الحوت", "Balık", R.drawable.zodiac_pisces),
    Aries("Aries" , "الحمل", "Koç", R.drawable.zodiac_aries),
    Taurus("Taurus" , "الثور", "Boğa", R.drawable.zodiac_taurus),
    Gemini("Gemini" , "الجوزاء", "İkizler", R.drawable.zodiac_gemini),
    Cancer("Cancer" , "السرطان", "Yengeç", R.drawable.zodiac_cancer),
    Leo("Leo" , "الأسد", "Aslan", R.drawable.zodiac_leo),
    Virgo("Virgo" , "العذراء", "Başak", R.drawable.zodiac_virgo),
    Libra("Libra" , "الميزان", "Terazi", R.drawable.zodiac_libra),
    Scorpio("Scorpio" , "العقرب", "Akrep", R.drawable.zodiac_scorpio),
    Sagittarius("Sagittarius" , "القوس", "Yay", R.drawable.zodiac_sagittarius);

    private String enValue;
    private String arValue;
    private String trValue;
    /**
     * This is the drawable id for the sign's icon.
     */
    private int resId;

    ZodiacEnum(String enValue, String arValue, String trValue, int resId){
        this.enValue = enValue;
        this.arValue = arValue;
        this.trValue = trValue;
        this.resId = resId;
    }

    public String getEnValue() {
        return enValue;
    }

    public String getArValue() {
        return arValue;
    }

    public String getTrValue() {
        return trValue;
    }

    /**
     * MyUtility.getLanguageId is compared with each MpLanguages value in turn: Arabic, then
     * English, then Turkey. Any other id, such as one not listed, returns the English name. For
     * example, an Arabic id on Leo returns "الأسد".
     */
    public String getValue() {
        if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue()) {
            return getArValue();
        }
        else if (MyUtility.getLanguageId() == MpLanguages.English.getValue()) {
            return getEnValue();
        }
        else if (MyUtility.getLanguageId() == MpLanguages.Turkey.getValue()) {
            return getTrValue();
        }
        return getEnValue();
    }

    public int getResId() {
        return resId;
    }
}
