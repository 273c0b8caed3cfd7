package com.dordanor.classes;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * The LocationListener registered with the LocationManager. Each update is handed to
 * listenLocation, which must be set before updates are requested.
 */
public class GetLocation implements LocationListener {
	
	public MpLocationListener listenLocation;
	
	public GetLocation() {
	}

	@Override
	public void onLocationChanged(Location location) {
		if (listenLocation != null)
			listenLocation.getLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
