/*
 * Key names for a professional balance: the paid and remaining amounts.
 */
package com.lanlelor.android.raw.database;

public class ProfessionalBalance {

    public static String paid = "paid";
    public static String remaining = "remaining";
}
