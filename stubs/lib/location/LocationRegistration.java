// Stand-in for Play services' location listener registration: hands the request on to
// android.location.LocationManager (GPS and network providers) and passes each location to the
// held listener on its looper. Run as a Runnable, it removes the updates again.
package location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;

import api.ListenerHolder;
import api.ListenerKey;
import tasks.CompletionSource;

public final class LocationRegistration implements LocationListener, Runnable {
    public final FusedLocationClient client;
    public final ListenerHolder holder;

    public LocationRegistration(FusedLocationClient client, ListenerHolder holder) {
        this.client = client;
        this.holder = holder;
    }

    public void register(com.google.android.gms.location.LocationRequest request, CompletionSource source) {
        LocationManager manager = locationManager();
        ListenerKey key = holder.key;
        if (manager == null || key == null) {
            source.setException(new IllegalStateException("location service unavailable"));
            return;
        }
        try {
            List<String> providers = manager.getAllProviders();
            boolean registered = false;
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (providers.contains(provider)) {
                    manager.requestLocationUpdates(provider, request.minUpdateIntervalMillis,
                            request.minUpdateDistanceMeters, this, holder.looper);
                    registered = true;
                }
            }
            if (!registered) {
                source.setException(new IllegalStateException("no location provider"));
                return;
            }
            client.listeners.put(key, this);
            source.setResult(Boolean.TRUE);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e("FusedLocation", "requestLocationUpdates failed", e);
            source.setException(e);
        }
    }

    /** Unregisters: removes the platform updates and drops the listener. */
    @Override
    public void run() {
        LocationManager manager = locationManager();
        if (manager != null) {
            manager.removeUpdates(this);
        }
        holder.clear();
    }

    @Override
    public void onLocationChanged(Location location) {
        Object listener = holder.listener;
        if (listener instanceof com.google.android.gms.location.LocationListener) {
            ((com.google.android.gms.location.LocationListener) listener).onLocationChanged(location);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private LocationManager locationManager() {
        return (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
    }
}
