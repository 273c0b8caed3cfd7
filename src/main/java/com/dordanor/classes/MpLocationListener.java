package com.dordanor.classes;

import android.location.Location;

/**
 * Receives each location update that GetLocation gets from the LocationManager.
 */
public interface MpLocationListener {
	public void getLocation(Location loc);
}
