/*
 * Field key names for balance records: a user reference and an amount.
 */
package com.lanlelor.android.raw.database;

public class Balance {

    public static String user_obj = "user_obj";
    public static String amount = "amount";
}
