/*
 * Mutable holder for a settings entry's name, its key and an int image value.
 */
package com.lanlelor.android.raw.database;

public class SettingsDTO {

	public String name;
	public String key;
	public int image;

}
