/*
 * Plain public-field holder of a country's names, country code and dial code; nothing validates
 * them.
 */
package com.lanlelor.android.raw;

public class Country {

    public String countryNameAr;
    public String countryNameEn;
    public String countryNameTr;
    public String countryCode;
    public String dialCode;
}
