package shape;

/**
 * One step of the shadow drawn along an outline.
 */
public abstract class ShadowOperation {

    /** The shadow turning at (x, y) from startAngle by sweepAngle degrees, as at a corner. */
    public static final class Turn extends ShadowOperation {
        public final float x;
        public final float y;
        public final float startAngle;
        public final float sweepAngle;

        public Turn(float x, float y, float startAngle, float sweepAngle) {
            this.x = x;
            this.y = y;
            this.startAngle = startAngle;
            this.sweepAngle = sweepAngle;
        }
    }
}
