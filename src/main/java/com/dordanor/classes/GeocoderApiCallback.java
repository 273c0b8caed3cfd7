package com.dordanor.classes;

/**
 * Result callback of the country lookups (GeocoderHelper and RequestLocationTask). params[0] is
 * the lookup's String result, delivered on the main thread.
 */
public interface GeocoderApiCallback {
	public void run(Object... params);
}
