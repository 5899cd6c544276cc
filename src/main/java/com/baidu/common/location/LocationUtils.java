/*
 * Determines a coarse device location once and caches it as a "latitude,longitude" string, rounded
 * to two decimals, under the LOCATION preference key. If a value is already cached, the call does
 * nothing. Otherwise it prefers the network provider over GPS and stores the provider's last known
 * fix when there is one. When there is no fix, it registers a listener that stores the first
 * update and then unregisters itself. SharedPreferenceUtil must already be initialised, since both
 * the cache check and the write go through it.
 */
package com.baidu.common.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.common.file.SharedPreferenceUtil;
import com.baidu.common.log.BDLog;

import java.util.List;

public final class LocationUtils {
    /**
     * No instances; only static helpers.
     */
    private LocationUtils () {
    }

    /**
     * Kept deprecated and empty; initLocation2 does the work.
     */
    @Deprecated
    public static void initLocation(Context context) {
    }

    public static void initLocation2(Context context) {

        // Any cached value, even one from an earlier run, ends the method here.
        String locationName = SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.LOCATION, null);
        if (locationName != null) {
            return;
        }

        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        BDLog.d("aa642531", "LocationUtils init");

        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Store the location rounded to two decimals and stop listening
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                // Rounds to hundredths: 116.40739 * 100 = 11640.739, which rounds to 11641, and
                // dividing by 100 gives 116.41.
                longitude = Math.round(longitude * 100);
                latitude = Math.round(latitude * 100);
                longitude /= 100;
                latitude /= 100;
                SharedPreferenceUtil.INSTANCE.setString(SharedPreferenceUtil.Type.LOCATION, latitude + "," + longitude);
                BDLog.d("aa642531", "LocationUtils onLocationChanged");
                // Removing itself makes the listener one-shot.
                locationManager.removeUpdates(this);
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
        };

        String locationProvider = null;
        // true limits the list to enabled providers; network is checked before GPS.
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            locationProvider = LocationManager.GPS_PROVIDER;
        }

        BDLog.d("aa642531", "LocationUtils provider:" + locationProvider);

        // With neither provider enabled nothing is stored, so a later call tries again.
        if (locationProvider == null) {
            BDLog.d("aa642531", "LocationUtils provider == null!!!");
            return;
        }

        Location location = locationManager.getLastKnownLocation(locationProvider);
        if (location == null) {
            //监视地理位置变化
            // delivered on the main Looper, which runs whatever thread this is called on
            locationManager.requestLocationUpdates(locationProvider, 0, 0, locationListener,
                    Looper.getMainLooper());
            BDLog.d("aa642531", "LocationUtils requestLocationUpdates");
        } else {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            longitude = Math.round(longitude * 100);
            latitude = Math.round(latitude * 100);
            longitude /= 100;
            latitude /= 100;
            // Same rounding and format as the listener, latitude first.
            SharedPreferenceUtil.INSTANCE.setString(SharedPreferenceUtil.Type.LOCATION, latitude + "," + longitude);
        }
    }

}
