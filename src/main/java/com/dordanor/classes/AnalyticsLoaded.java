package com.dordanor.classes;

/**
 * Receives the filled Analytics object. saving is true when it carries a fresh location fix and
 * false for the first load from the last known location.
 */
public interface AnalyticsLoaded {
	public void dataBaseLoaded(Analytics resultOfAnalytics, boolean saving);
}
