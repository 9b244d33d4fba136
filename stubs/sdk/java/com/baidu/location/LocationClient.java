/*
 * Stand-in for Baidu's location SDK (com.baidu.location.LocationClient), which is not served by
 * Maven Central. start() hands on to Android's LocationManager: it takes the newest last known fix
 * of the enabled providers, asks Android's Geocoder for its city when a geocoder is present, and
 * calls the registered listeners with it, at once, on the caller's thread. With no fix it calls
 * none. There are no periodic updates.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String TAG = "LocationClient";

    private final Context context;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    private LocationClientOption option = new LocationClientOption();

    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        started = false;
    }

    public void start() {
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            if (LocationManager.GPS_PROVIDER.equals(provider) && !option.openGps) {
                continue;
            }
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                best = fix;
            }
        }
        if (best == null) {
            Log.d(TAG, "No last known location.");
            return;
        }
        BDLocation location = new BDLocation(best.getLatitude(), best.getLongitude(), findCity(best));
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private String findCity(Location fix) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
        }
        return null;
    }
}
