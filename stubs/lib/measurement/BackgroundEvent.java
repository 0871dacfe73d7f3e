// Stand-in for Play services measurement's "app went to the background" event: host (whose d is
// the MeasurementService) and when it happened.
package measurement;

import com.google.android.gms.internal.measurement.N1_2;

public class BackgroundEvent {
    public final N1_2 host;
    public final long elapsedRealtime;
    public final long timestampMillis;

    public BackgroundEvent(N1_2 host, long elapsedRealtime, long timestampMillis) {
        this.host = host;
        this.elapsedRealtime = elapsedRealtime;
        this.timestampMillis = timestampMillis;
    }
}
