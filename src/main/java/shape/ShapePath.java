package shape;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * One piece of an outline (a corner or an edge) in its own frame, to be placed on a Path through a
 * Matrix. It starts at (startX, startY) and ends at (endX, endY); arcs are kept as cubic curves, so
 * any matrix maps them exactly. shadowOperations collects the turns of the shadow along the piece.
 */
public final class ShapePath {
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    /** Direction of the shadow at the end, in degrees. */
    public float endShadowAngle;
    public final List<ShadowOperation> shadowOperations = new ArrayList<>();

    // Flat list of segments: LINE x y, or CUBIC x1 y1 x2 y2 x3 y3.
    private static final float LINE = 0.0f;
    private static final float CUBIC = 1.0f;
    private final List<float[]> segments = new ArrayList<>();
    // Direction the shadow currently has, in degrees.
    private float currentShadowAngle;

    public ShapePath() {
        addArc(0.0f, 0.0f, 0.0f);
    }

    /**
     * Starts the piece afresh at (0, startY), dropping its segments and shadow: the shadow starts
     * at shadowStartAngle and turns by shadowSweepAngle over the piece.
     */
    public void addArc(float startY, float shadowStartAngle, float shadowSweepAngle) {
        this.startX = 0.0f;
        this.startY = startY;
        this.endX = 0.0f;
        this.endY = startY;
        this.endShadowAngle = (shadowStartAngle + shadowSweepAngle) % 360.0f;
        this.currentShadowAngle = shadowStartAngle;
        this.segments.clear();
        this.shadowOperations.clear();
    }

    /** A straight line from the current end to (x, y). */
    public void lineTo(float x, float y) {
        this.segments.add(new float[] {LINE, x, y});
        this.endX = x;
        this.endY = y;
    }

    /**
     * An arc of the oval inside left/top/right/bottom, from startAngle turning sweepAngle degrees
     * (clockwise for positive sweeps, 0 degrees pointing right). It is joined to the current end by
     * a line when it does not start there.
     */
    public void arcTo(float left, float top, float right, float bottom, float startAngle, float sweepAngle) {
        float centerX = (left + right) / 2.0f;
        float centerY = (top + bottom) / 2.0f;
        float radiusX = (right - left) / 2.0f;
        float radiusY = (bottom - top) / 2.0f;
        double start = Math.toRadians(startAngle);
        float firstX = centerX + radiusX * (float) Math.cos(start);
        float firstY = centerY + radiusY * (float) Math.sin(start);
        if (firstX != this.endX || firstY != this.endY) {
            lineTo(firstX, firstY);
        }
        // One cubic per piece of at most 90 degrees.
        int pieces = Math.max(1, (int) Math.ceil(Math.abs(sweepAngle) / 90.0f));
        double step = Math.toRadians(sweepAngle) / pieces;
        double handle = 4.0 / 3.0 * Math.tan(step / 4.0);
        double angle = start;
        for (int piece = 0; piece < pieces; piece++) {
            double next = angle + step;
            double cos0 = Math.cos(angle);
            double sin0 = Math.sin(angle);
            double cos1 = Math.cos(next);
            double sin1 = Math.sin(next);
            float x1 = centerX + radiusX * (float) (cos0 - handle * sin0);
            float y1 = centerY + radiusY * (float) (sin0 + handle * cos0);
            float x2 = centerX + radiusX * (float) (cos1 + handle * sin1);
            float y2 = centerY + radiusY * (float) (sin1 - handle * cos1);
            float x3 = centerX + radiusX * (float) cos1;
            float y3 = centerY + radiusY * (float) sin1;
            this.segments.add(new float[] {CUBIC, x1, y1, x2, y2, x3, y3});
            this.endX = x3;
            this.endY = y3;
            angle = next;
        }
    }

    /**
     * Adds the shadow's turn from its current direction to nextShadowAngle, if there is one.
     */
    public void addConnectingShadow(float nextShadowAngle) {
        float sweep = (nextShadowAngle - this.currentShadowAngle + 360.0f) % 360.0f;
        if (sweep == 0.0f) {
            return;
        }
        this.shadowOperations.add(new ShadowOperation.Turn(this.endX, this.endY, this.currentShadowAngle, sweep));
        this.currentShadowAngle = nextShadowAngle;
    }

    /**
     * Appends the segments, mapped through transform, to path; the path is taken to be at the
     * mapped start already.
     */
    public void applyToPath(Matrix transform, Path path) {
        float[] points = new float[6];
        for (float[] segment : this.segments) {
            int count = segment.length - 1;
            System.arraycopy(segment, 1, points, 0, count);
            transform.mapPoints(points, 0, points, 0, count / 2);
            if (segment[0] == LINE) {
                path.lineTo(points[0], points[1]);
            } else {
                path.cubicTo(points[0], points[1], points[2], points[3], points[4], points[5]);
            }
        }
    }
}
