/*
 * Robolectric test of building a rounded-rectangle outline together with its shadow records.
 * buildPath fills the given Path for a rectangle, a shape model and an interpolation. When a
 * PathCollectionHolder is passed, it also records shadow operations into it. covers checks regions
 * of the resulting path by intersecting a small probe rectangle with it.
 */
package shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.RectF;

import drawable.PathCollectionHolder;
import treatment.EdgeTreatment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundRectPathBuilderTest {

    /**
     * True when the probe rectangle and the outline overlap at all. INTERSECT keeps only the
     * shared area, which is empty when they do not touch.
     */
    private static boolean covers(Path outline, float left, float top, float right, float bottom) {
        Path probe = new Path();
        probe.addRect(left, top, right, bottom, Path.Direction.CW);
        probe.op(outline, Path.Op.INTERSECT);
        return !probe.isEmpty();
    }

    @Test
    public void buildPathOutlinesTheRectangleWithRoundCornersAndRecordsShadows() {
        // One corner treatment is shared by all four corners, and one edge treatment by all four
        // edges.
        CornerTreatment corner = new CornerTreatment(10.0f);
        EdgeTreatment edge = new EdgeTreatment();
        ShapeAppearanceModel model = new ShapeAppearanceModel(corner, corner, corner, corner, edge, edge, edge, edge);
        // The rectangle is 100 by 50 with its centre at (60, 45), so the probe spanning 55 to 65
        // by 40 to 50 surrounds that centre.
        RectF rect = new RectF(10.0f, 20.0f, 110.0f, 70.0f);
        ShadowShapeDrawable shadows = new ShadowShapeDrawable();
        RoundRectPathBuilder builder = new RoundRectPathBuilder();
        Path path = new Path();

        builder.buildPath(model, 1.0f, rect, new PathCollectionHolder(shadows), path);

        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // Bounds equal to the rectangle show that the outline still reaches every side.
        assertEquals(rect, bounds);
        assertTrue(covers(path, 55.0f, 40.0f, 65.0f, 50.0f));
        // The rounded corners leave the rectangle's very corners outside the outline.
        assertFalse(covers(path, 10.0f, 20.0f, 11.0f, 21.0f));
        assertFalse(covers(path, 109.0f, 69.0f, 110.0f, 70.0f));
        // A spot at mid-height on the left edge stays inside, so only the corners are trimmed.
        assertTrue(covers(path, 10.0f, 44.0f, 11.0f, 46.0f));
        // At interpolation 1 no shadow flags are set, and every one of the four corners and four
        // edges records a MatrixShadowOperation.
        assertTrue(shadows.shadowOpFlags.isEmpty());
        for (int index = 0; index < 4; index++) {
            assertTrue(shadows.cornerShadowOperations[index] instanceof MatrixShadowOperation);
            assertTrue(shadows.edgeShadowOperations[index] instanceof MatrixShadowOperation);
        }

        // Interpolation 0 gives sharp corners: the same call then fills the rectangle's corner.
        builder.buildPath(model, 0.0f, rect, null, path);
        // This time no holder is passed, and the rebuilt path still spans exactly the rectangle.
        path.computeBounds(bounds, true);
        assertEquals(rect, bounds);
        assertTrue(covers(path, 10.0f, 20.0f, 11.0f, 21.0f));
    }
}
