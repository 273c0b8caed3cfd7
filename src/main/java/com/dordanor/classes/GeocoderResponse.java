package com.dordanor.classes;

/**
 * Result of GeocoderHelper. response stays null when the request returned nothing.
 */
public class GeocoderResponse {
	public String response;
}
