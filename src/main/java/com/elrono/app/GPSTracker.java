/*
 * Reads the position once: only the constructor calls getLocation, so the getters return that
 * single reading and a fresh position needs a new instance. canGetLocation is set before the
 * permission check, so a true result does not by itself mean a position was read.
 */
package com.elrono.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

/**
 * Reads the device's last known position when it is built. canGetLocation() tells whether the GPS
 * or the network provider is switched on. Without the location permission the position stays 0,0.
 */
public class GPSTracker {
	private final Context mContext;
	/**
	 * Set only by getLocation, and stays false when both providers are off.
	 */
	boolean canGetLocation = false;
	/**
	 * Stays 0 until a last known fix is found, so a real position of 0,0 looks the same as no fix.
	 */
	double latitude = 0;
	double longitude = 0;

	public GPSTracker(Context context) {
		this.mContext = context;
		getLocation();
	}

	private void getLocation() {
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!isGPSEnabled && !isNetworkEnabled) {
			return;
		}
		// Set before the permission check, so it can be true while both coordinates are still 0.
		this.canGetLocation = true;
		if (ActivityCompat.checkSelfPermission(mContext,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(mContext,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		Location location = null;
		// GPS first, the network provider when GPS has no fix
		if (isGPSEnabled) {
			// Returns the provider's cached fix, which may be old or null; no new fix is
			// requested.
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (location == null && isNetworkEnabled) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		// When both providers return null, latitude and longitude keep their earlier value of 0.
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}

	public boolean canGetLocation() {
		return this.canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Offers the location settings screen. Cancel only closes the dialog.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle("GPS is not enabled");
		alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Started from mContext with no FLAG_ACTIVITY_NEW_TASK, so mContext is
						// expected to be an Activity.
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						mContext.startActivity(intent);
					}
				});
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();
	}
}
