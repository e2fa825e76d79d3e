// Stand-in for Play services' LocationServices, which no registry here serves. It hands on to
// Android's LocationManager of the client's context and its GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {

    public static final Object API = new Object();
    public static final Settings SettingsApi = new Settings();
    public static final FusedLocation FusedLocationApi = new FusedLocation();

    static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static class Settings {
        /** SUCCESS while the GPS provider is on, RESOLUTION_REQUIRED while it is off. */
        public PendingResult<LocationSettingsResult> checkLocationSettings(
                GoogleApiClient client, LocationSettingsRequest request) {
            // Only the GPS provider is asked here, and the request is ignored, while Play services
            // weighs the request against the device's location settings.
            boolean on = locationManager(client).isProviderEnabled(LocationManager.GPS_PROVIDER);
            return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(new Status(
                    on ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED)));
        }
    }

    public static class FusedLocation {
        private final Map<LocationListener, android.location.LocationListener> registered =
                new HashMap<LocationListener, android.location.LocationListener>();

        public Location getLastLocation(GoogleApiClient client) {
            return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        /** Hands each GPS fix to the listener on the main thread. */
        public synchronized PendingResult<Status> requestLocationUpdates(
                GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            android.location.LocationListener forward = registered.get(listener);
            if (forward == null) {
                forward = new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        listener.onLocationChanged(location);
                    }
                };
                registered.put(listener, forward);
            }
            // Only the interval is passed on, at no minimum distance and from the GPS provider
            // alone; fastestInterval and priority go unused, unlike Play services' fused provider.
            locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    request.interval, 0, forward, Looper.getMainLooper());
            return new PendingResult<Status>(new Status(LocationSettingsStatusCodes.SUCCESS));
        }

        public synchronized PendingResult<Status> removeLocationUpdates(
                GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = registered.remove(listener);
            if (forward != null) locationManager(client).removeUpdates(forward);
            return new PendingResult<Status>(new Status(LocationSettingsStatusCodes.SUCCESS));
        }
    }
}
