// Stand-in for the crash-reporting library's settings record that HudManager.createConfig builds.
package O1;

import F.SizedBuffer;

public final class SessionConfig {
    public final long expiresAtMillis;
    public final SizedBuffer sessionData;
    public final SessionOptions options;
    public final double onDemandUploadRatePerMinute;
    public final double onDemandBackoffBase;
    public final int onDemandBackoffStepDurationSeconds;

    public SessionConfig(long expiresAtMillis, SizedBuffer sessionData, SessionOptions options,
            double onDemandUploadRatePerMinute, double onDemandBackoffBase, int onDemandBackoffStepDurationSeconds) {
        this.expiresAtMillis = expiresAtMillis;
        this.sessionData = sessionData;
        this.options = options;
        this.onDemandUploadRatePerMinute = onDemandUploadRatePerMinute;
        this.onDemandBackoffBase = onDemandBackoffBase;
        this.onDemandBackoffStepDurationSeconds = onDemandBackoffStepDurationSeconds;
    }

    public boolean isExpired(long nowMillis) {
        return expiresAtMillis < nowMillis;
    }
}
