package shape;

import android.graphics.RectF;

/**
 * The size of one corner of a shape, in pixels.
 */
public final class CornerTreatment {
    public final float size;

    public CornerTreatment(float size) {
        this.size = size;
    }

    /** The corner's size on the given bounds. */
    public float getCornerSize(RectF bounds) {
        return this.size;
    }
}
