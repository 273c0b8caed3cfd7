package com.dordanor.providers;

/**
 * One entry of the "GetAnalyticsResult" array. TypeName picks the provider ("GOOGLE" or
 * "localytics", the latter served by Flurry), and TypeKey is its tracking id or API key.
 */
public class AnalyticsProvider {
	public String TypeName;
	public String TypeKey;
	public String SecretKey;
}
