package treatment;

import shape.ShapePath;

/**
 * How an edge meets the corner before it: RoundRectPathBuilder has it draw that corner, in the
 * corner's own frame, where the corner's point is the origin, the outline arrives along the y axis
 * and leaves along the x axis.
 */
public class EdgeTreatment {

    /**
     * Fills shapePath with a round corner of radius size * interpolation: from (0, r) to (r, 0),
     * round about (r, r). A radius of 0 gives a sharp corner at the origin.
     */
    public void getEdgePath(float interpolation, float size, ShapePath shapePath) {
        float radius = size * interpolation;
        // The shadow points left (180 degrees) where the corner starts and turns a quarter.
        shapePath.addArc(radius, 180.0f, 90.0f);
        if (radius > 0.0f) {
            shapePath.arcTo(0.0f, 0.0f, radius * 2.0f, radius * 2.0f, 180.0f, 90.0f);
        }
    }
}
