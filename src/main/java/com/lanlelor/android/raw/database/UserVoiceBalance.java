/*
 * Field-name strings for a record tying a user and a professional to an amount.
 */
package com.lanlelor.android.raw.database;

public class UserVoiceBalance {

	public static String	user_obj		= "user_obj";
	public static String	professional_obj	= "professional_obj";
	public static String	amount			= "amount";

}
