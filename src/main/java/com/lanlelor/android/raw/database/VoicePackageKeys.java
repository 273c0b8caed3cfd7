/*
 * Key strings naming the fields of a voice package record, covering its pricing, product and
 * promotion details and the professional it belongs to.
 */
package com.lanlelor.android.raw.database;

public class VoicePackageKeys {

	public static String	minutes				= "minutes";
	public static String	price				= "price";
	public static String	description			= "description";
	public static String	productId			= "productId";
	public static String	voicePackages		= "voicePackages";
	public static String	professional		= "professional";
	public static String	hasPromo			= "hasPromo";
	public static String	promotionDescription = "promotionDescription";
	public static String	promotionValue			= "promotionValue";


}
