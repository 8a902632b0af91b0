package com.garvavio.fetswalletmobile;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the newest last known fix of the enabled location providers. canGetLocation() is false
 * when none has a fix; latitude and longitude then stay 0. Without the location permission the
 * LocationManager throws SecurityException.
 */
public class GPSTracker {
    public double latitude;
    public double longitude;
    private boolean canGetLocation;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        if (best != null) {
            latitude = best.getLatitude();
            longitude = best.getLongitude();
            canGetLocation = true;
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }
}
