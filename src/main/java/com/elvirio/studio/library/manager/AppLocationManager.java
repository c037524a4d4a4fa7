/*
 * Wraps the system LocationManager, taken from the application context when the singleton is
 * built. getLastKnownLocation first calls startLocation, which registers this object for updates
 * from the best enabled provider. It then picks the most accurate cached fix among the enabled
 * providers. The listener callbacks do nothing with incoming updates, so results come only from
 * the platform's cached fixes.
 */
package com.elvirio.studio.library.manager;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.utils.StringUtils;

import java.util.List;

public class AppLocationManager implements LocationListener {

    private LocationManager locationManager = (LocationManager) App.mContext.getApplicationContext()
            .getSystemService(Context.LOCATION_SERVICE);

    private volatile static AppLocationManager instance = null;

    public static AppLocationManager Instance() {
        if (instance == null) {
            synchronized (AppLocationManager.class) {
                if (instance == null) {
                    instance = new AppLocationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Asks for a coarse, high-power, cost-allowed provider among enabled ones, and registers only
     * if the platform knows that name. Updates come at most every 10000 ms or 10 m. The platform
     * throws SecurityException if the app lacks location permission.
     */
    public void startLocation() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        String provider = locationManager.getBestProvider(criteria, true);
        if (!StringUtils.isEmpty(provider) && checkLocation(provider)) {
            locationManager.requestLocationUpdates(provider, 10000, 10, this);
        }
    }

    private volatile long firstUploadTime;

    /**
     * Runs startLocation on every call. Accuracy is a radius in metres, so smaller wins: fixes of
     * 50 and 20 give the 20 one. Returns null when no enabled provider has a cached fix.
     */
    public Location getLastKnownLocation() {
        startLocation();
        Location bestLocation = null;
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * True only when the provider name appears in getAllProviders.
     */
    private boolean checkLocation(String provider) {
        List<String> allProviders = locationManager.getAllProviders();
        for (String l : allProviders) {
            if (l.equals(provider)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onLocationChanged(Location location) {
        synchronized (AppLocationManager.class) {
        }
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
