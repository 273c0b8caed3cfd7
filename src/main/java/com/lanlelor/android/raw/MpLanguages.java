/*
 * Supported languages, each with a numeric id from 1 to 6, a display name, a lowercase code and a
 * short label; the label is empty for French, Persian and Chinese.
 */
package com.lanlelor.android.raw;

public enum MpLanguages {
	Arabic(1, "العربية", "ar", "ع"), 
	English(2, "English", "en","Eng"),
	French(3, "French", "fr", ""), 
	Turkey(4, "Türkçe", "tr", "Tr"),
	
	Persian(5, "Persian","fa", ""),
	Chinese(6,"Chinese", "zh", "");
	private String name;
	private int value;
	private String code; // ar,en,tr...
	private String abbreviation;

	MpLanguages(int value, String name,String code,String abbreviation) {
		this.name = name;
		this.value = value;
		this.code = code;
		this.abbreviation=abbreviation;
		
	}

	public int getValue() {
		return value;
	}
	
	
	
	public String getAbbreviation() {
		return abbreviation;
	}

	/**
	 * Returns the display text, not the constant's built-in name(): for Turkey these are "Türkçe"
	 * and "Turkey".
	 */
	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

}
