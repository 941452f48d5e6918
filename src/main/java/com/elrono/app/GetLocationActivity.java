package com.elrono.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

/**
 * Not started as an Activity: M1serveypart1 builds it with its own context and calls getLocation(),
 * then reads GlobalVars.LATTITUDE and LONGITUDE. getLocation() copies the last known fix (GPS
 * first, then network) into GlobalVars, with GPS_TYPE "GPS" or "A-GPS" as Login's listener sets it.
 * Without a fix or without the location permission GlobalVars keep their earlier values.
 */
public class GetLocationActivity {
	private final Context context;

	public GetLocationActivity(Context context) {
		this.context = context;
	}

	public Location getLocation() {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Either the fine or the coarse grant is enough to go on. With neither, null is returned
		// before any provider is asked, and GlobalVars keeps its earlier values.
		if (ActivityCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		Location location = null;
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				GlobalVars.GPS_TYPE = "GPS";
			}
		}
		// The network provider is asked only when GPS is off or has no cached fix, so a GPS fix
		// always wins.
		if (location == null
				&& locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				GlobalVars.GPS_TYPE = "A-GPS";
			}
		}
		if (location != null) {
			GlobalVars.LATTITUDE = location.getLatitude();
			GlobalVars.LONGITUDE = location.getLongitude();
		}
		return location;
	}
}
