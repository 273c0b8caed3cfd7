/*
 * Maps each language to an uppercase two-letter code, such as Persian to "FA" and Turkey to "TR".
 */
package com.lanlelor.android.raw;

public enum MpLanguageLocales {

	Arabic("AR"), English("EN"), French("FR"), Turkey("TR"), Persian("FA"), Chinese("ZH");

	private String value;

	MpLanguageLocales(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
