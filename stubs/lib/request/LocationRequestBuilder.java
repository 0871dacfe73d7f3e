// Stand-in for Play services' LocationRequest.Builder: fields set by the caller, then build().
package request;

import android.os.WorkSource;

import com.google.android.gms.location.LocationRequest;

public final class LocationRequestBuilder {
    public int priority;
    public long intervalMillis;
    /** -1 means "same as intervalMillis". */
    public long minUpdateIntervalMillis;
    public long maxUpdateDelayMillis;
    public long durationMillis;
    public int maxUpdates;
    public float minUpdateDistanceMeters;
    public boolean waitForAccurateLocation;
    public long maxUpdateAgeMillis;
    public int granularity;
    public int throttleBehavior;
    public String moduleId;
    public boolean bypass;
    public WorkSource workSource;
    public Object impersonation;
    public int mode;

    public LocationRequestBuilder setMode(int mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Unlike Play services' builder, this stub drops every field but these six, such as
     * granularity and workSource.
     */
    public LocationRequest build() {
        long minInterval = minUpdateIntervalMillis == -1L ? intervalMillis : Math.min(minUpdateIntervalMillis, intervalMillis);
        return new LocationRequest(priority, intervalMillis, minInterval, minUpdateDistanceMeters, durationMillis, maxUpdates);
    }
}
