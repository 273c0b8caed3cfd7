/*
 * Key names for service type entries, including ordering, row-layout and enabled keys. tutorial_
 * keeps its trailing underscore in the value.
 */
package com.lanlelor.android.raw.database;

public class ServiceType {

    public static String MType = "MType";
    public static String tutorial_ = "tutorial_";
    public static String orderId = "orderId";
    public static String isFullRow = "isFullRow";
    public static String enabled = "enabled";

}
