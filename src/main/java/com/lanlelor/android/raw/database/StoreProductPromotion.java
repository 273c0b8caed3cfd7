/*
 * Key names for a promotion: start and expiry dates, a product id, the item's new value and a
 * store product reference.
 */
package com.lanlelor.android.raw.database;

public class StoreProductPromotion {

    public static String expiryDate = "expiryDate";
    public static String storeProduct_obj = "storeProduct_obj";
    public static String newItemValue = "newItemValue";
    public static String productId = "productId";
    public static String startDate = "startDate";
}
