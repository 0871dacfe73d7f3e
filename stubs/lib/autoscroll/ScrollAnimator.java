// Stand-in for androidx.core's auto-scroll ramp: getValueAt(t) climbs from 0 to 0.5 over
// rampUpDuration after startTime and, once stopTime is set, on from stopValue to 1 over
// rampDownDuration; 0.5 is full speed, 0 and 1 are standstill.
package autoscroll;

public class ScrollAnimator {
    public long startTime = Long.MIN_VALUE;
    public long stopTime = -1L;
    public long lastTime;
    public float stopValue;
    public int rampUpDuration = 500;
    public int rampDownDuration = 500;
    public float targetVelocityY;

    public float getValueAt(long time) {
        if (time < startTime) {
            return 0.0f;
        }
        if (stopTime < 0 || time < stopTime) {
            return 0.5f * clamp((time - startTime) / (float) rampUpDuration);
        }
        return stopValue + (1.0f - stopValue) * clamp((time - stopTime) / (float) rampDownDuration);
    }

    private static float clamp(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }
}
