package com.dordanor.classes;

/**
 * Keys of the cached location values in the "Analytics_Preferences" file (DordaNorUtils.AddInfo
 * and GetInfo). The coordinates are stored as text.
 */
public class Globals {
	public static final String OLD_COUNTRY = "old_country";
	public static final String OLD_LATTITUDE = "old_lattitude";
	public static final String OLD_LONGITUDE = "old_longitude";
}
