package com.demo.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.soldanix.itracktouge.view.MyApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Wraps LocationManager for one caller. Call getLocation first: it resolves which providers to use
 * and stores the callback and update intervals. Then call requestLocationUpdates, and call destroy
 * to unregister the listeners and cancel the timer.
 */
public class MyLocation {
    private final static String TAG = MyLocation.class.getSimpleName();

    // A threshold for determining if the same acquiring interval
    // or the next acquiring interval
    private final static int TWO_MINUTES = 1000 * 60 * 2;

    private boolean mGps_enabled =false;
    private boolean mNetwork_enabled = false;
    private Timer mTimer1;
    private LocationManager mLocationManager;
    private OnLocationResult mLocationResult;
    private long mMinTime;
    private float mMinDistance;
    private Location mCurrentBestLocation;

    public interface OnLocationResult{
        public void gotLocation(Location location);
    }

    /**
     * Returns true only when both GPS and network can be used. Network counts as enabled only
     * while MyApplication.haveInternet() is true. If a provider check throws, its flag keeps its
     * previous value, which is false on first use.
     */
    public boolean getLocation(Context context, OnLocationResult result, long minTime, float minDistance) {
        mLocationResult=result;

        mMinTime = minTime;
        mMinDistance = minDistance;

        // The manager comes from the first context passed in and is reused on every later call.
        if(mLocationManager == null) {
            mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        //exceptions will be thrown if provider is not permitted.
        try{ mGps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); Log.e(TAG, "GPS enable => " + mGps_enabled );} catch(Exception ex) {}
        try{
            mNetwork_enabled = MyApplication.haveInternet() ? mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) : false; Log.e(TAG, "Network enable => " + mNetwork_enabled );} catch(Exception ex){}

        // true only if both providers are enabled
        return mGps_enabled && mNetwork_enabled;
    }

    /**
     * Registers only the providers found enabled by the last getLocation call, using the minTime
     * and minDistance it stored.
     */
    public void requestLocationUpdates(boolean isLastKnownLocation) {
        if(mGps_enabled){
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mMinTime, mMinDistance, locationListenerGps);
            Log.e(TAG, "locationListenerGps");
        }
        if(mNetwork_enabled){
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mMinTime, mMinDistance, locationListenerNetwork);
            Log.e(TAG, "locationListenerNetwork");
        }
        /**
         * for fetching the last known location from the location providers.
         * The delay is 0 (in milliseconds).
         */
        if(isLastKnownLocation) {
            // Timer runs the task on its own background thread, so a last-known result reaches
            // gotLocation off the thread that delivers live updates.
            mTimer1 = new Timer();
            mTimer1.schedule(new GetLastLocation(), 0);
        }
    }

    /**
     * Both listeners share mCurrentBestLocation, so a fix from one provider is judged against the
     * best fix from either. The first fix of all is always delivered.
     */
    LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) {
            if(mCurrentBestLocation != null) {
                if (isBetterLocation(location, mCurrentBestLocation)) {
                    Log.e("GPS", "It's a better location");
                    mLocationResult.gotLocation(location);
                    mCurrentBestLocation = location;
                } else {
                    Log.e("GPS", "Not very good!");
                }
            } else {
                mLocationResult.gotLocation(location);
                mCurrentBestLocation = location;
            }
        }
        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            if(mCurrentBestLocation != null) {
                if (isBetterLocation(location, mCurrentBestLocation)) {
                    Log.e("NETWORK", "It's a better location");
                    mLocationResult.gotLocation(location);
                    mCurrentBestLocation = location;
                } else {
                    Log.e("NETWORK", "Not very good!");
                }
            } else {
                Log.e("NETWORK", "network!");
                mLocationResult.gotLocation(location);
                mCurrentBestLocation = location;
            }
        }
        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    /**
     * Determines whether one Location reading is better than the current Location fix
     * @param location The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     */
    private boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean isBetterLocation = false;
        if (currentBestLocation == null) {
            // A new location is always better than no location
            isBetterLocation = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location, use the new location
            // because the user has likely moved.
            if (isSignificantlyNewer) {
                isBetterLocation = true;
                // If the new location is more than two minutes older, it must be worse
            } else if (isSignificantlyOlder) {
                isBetterLocation = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    isBetterLocation = true;
                } else if (isNewer && !isLessAccurate) {
                    isBetterLocation = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    isBetterLocation = true;
                }
            }
        }
        return isBetterLocation;
    }

    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same provider.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Reports cached fixes, not fresh ones, and prefers the one with the later getTime. Equal
     * times go to network. Delivers null when neither enabled provider has a fix. Does not update
     * mCurrentBestLocation.
     */
    class GetLastLocation extends TimerTask {
        @Override
        public void run() {
            Location gps_loc= null;
            Location net_loc = null;
            if(mGps_enabled) {
                gps_loc=mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if(mNetwork_enabled) {
                net_loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            //if there are both values use the latest one
            if(gps_loc!=null && net_loc != null){
                if(gps_loc.getTime()>net_loc.getTime())
                    mLocationResult.gotLocation(gps_loc);
                else
                    mLocationResult.gotLocation(net_loc);
                return;
            }

            if(gps_loc!=null){
                mLocationResult.gotLocation(gps_loc);
                return;
            }

            if(net_loc!=null){
                mLocationResult.gotLocation(net_loc);
                return;
            }

            Log.e(TAG, "result null");
            mLocationResult.gotLocation(null);
        }
    }

    public void destroy() {
        removeUpdateLocation();
    }

    /**
     * Cancelling the timer stops a pending GetLastLocation. removeUpdates needs the manager that
     * getLocation set.
     */
    private void removeUpdateLocation() {
        if(mTimer1 != null) {
            mTimer1.cancel();
        }
        mLocationManager.removeUpdates(locationListenerGps);
        mLocationManager.removeUpdates(locationListenerNetwork);
    }

}
