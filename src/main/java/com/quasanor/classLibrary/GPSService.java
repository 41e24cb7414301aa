/*
 * Picks the most recent last known fix among the enabled location providers and reverse-geocodes
 * it into one comma-joined address string. getLocation must run first: it fills mLocation and
 * isLocationAvailable, and getLatitude, getLongitude and getLocationAddress all read mLocation.
 * closeGPS clears the LocationManager reference.
 */
package com.quasanor.classLibrary;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Reads the device's last known location and turns it into an address.
 */
public class GPSService {
    private final Context mContext;
    private LocationManager mLocationManager;
    /**
     * Kept across calls: a later getLocation replaces it only with a strictly newer fix.
     */
    private Location mLocation;

    /**
     * Callers check this flag after getLocation before using the coordinates or the address.
     */
    public boolean isLocationAvailable = false;

    public GPSService(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    // takes the newest last known location of the enabled providers
    public void getLocation() {
        try {
            // getProviders(true) lists only enabled providers, so a disabled provider's fix is
            // never taken.
            for (String provider : mLocationManager.getProviders(true)) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                // Example: gps at time 1000 and network at 1500 give the network fix; at equal
                // times the first one found stays.
                if (location != null && (mLocation == null || location.getTime() > mLocation.getTime())) {
                    mLocation = location;
                }
            }
        } catch (SecurityException e) {
            mLocation = null;
        }
        isLocationAvailable = mLocation != null;
    }

    // the address lines of the location, or "" when the Geocoder knows none
    public String getLocationAddress() {
        try {
            List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                    .getFromLocation(getLatitude(), getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder lines = new StringBuilder();
                // The max index is inclusive: lines "A" and "B" give "A, B"; with -1 the loop does
                // not run and "" is returned.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    lines.append(i == 0 ? "" : ", ").append(address.getAddressLine(i));
                }
                return lines.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public double getLatitude() {
        return mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation.getLongitude();
    }

    /**
     * After this, calling getLocation again fails on the cleared reference, so it is the last call
     * on the object.
     */
    public void closeGPS() {
        mLocationManager = null;
    }
}
