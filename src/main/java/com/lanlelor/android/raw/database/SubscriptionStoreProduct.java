/*
 * Key names for a subscription purchase record: product and transaction ids, app language, device
 * identifier, sale price, bundle name, and the initial purchase and expiry dates.
 */
package com.lanlelor.android.raw.database;

public class SubscriptionStoreProduct {

    public static String productId = "productId";
    public static String transactionId = "transactionId";

    public static String appLanguage = "appLanguage";

    public static String deviceIdentifier = "deviceIdentifier";

    public static String salePrice = "salePrice";

    public static String bundleName = "bundleName";

    public static String initialPurchaseDate = "initialPurchaseDate";
    public static String expiryDate = "expiryDate";

}
