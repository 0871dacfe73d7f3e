// Stand-in for Play services measurement's utilities: whether the app may register a trigger (1 = eligible).
package measurement;

public class MeasurementUtils {
    public long eligibility;

    /** The stand-in has no worker thread of its own: every thread counts as its worker. */
    public void ensureWorkerThread() {
    }

    public long triggerEligibility() {
        return eligibility;
    }
}
