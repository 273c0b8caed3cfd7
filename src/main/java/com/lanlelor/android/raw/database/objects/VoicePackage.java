package com.lanlelor.android.raw.database.objects;

/**
 * 
 * Object used by VoicePackageObject to have a list of voicepackages
 * 
 */
public class VoicePackage {

	public double	minutes;
	public double	price;
	public String	token;
	public String	productId;
	public String	description;
	public String	promotionDescription;
	public boolean	hasPromo;
	public double promotionValue;
	public double popupValue;

 
}
