/*
 * Builds a rectangle outline from the four corner and four edge treatments of a
 * ShapeAppearanceModel, and can also record shadow operations for each piece. buildPath first
 * places each corner piece with a translate-and-rotate matrix at its rectangle corner. It then
 * walks the corners in order and joins each one to the next with a straight edge. Edges that
 * overlap a corner go into a separate path that is unioned into the result at the end. All
 * matrices, paths and point buffers are fields reused across calls, so one instance must not run
 * two builds at once.
 */
package shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import drawable.PathCollectionHolder;
import treatment.EdgeTreatment;

import java.util.ArrayList;
import java.util.BitSet;

public final class RoundRectPathBuilder {
    /**
     * Per-corner geometry indexed 0 to 3 as top-right, bottom-right, bottom-left, top-left, built
     * in local coordinates and placed by the matching cornerTransforms entry.
     */
    public final ShapePath[] cornerPaths;
    public final Matrix[] cornerTransforms;
    /**
     * Each edge transform starts at its corner's mapped end point and has the same rotation, so
     * the edge is drawn along the local x axis.
     */
    public final Matrix[] edgeTransforms;
    public final PointF pointF;
    public final Path edgePath;
    public final Path rectPath;
    public final ShapePath edgeShapePath;
    /**
     * Scratch buffers for Matrix.mapPoints; every mapping overwrites them, so a value must be read
     * before the next mapping.
     */
    public final float[] pointA;
    public final float[] pointB;
    /**
     * Working paths for the overlap test: this one holds the current transformed edge and
     * cornerBoundsPath the corner it is compared with.
     */
    public final Path intersectPath;
    public final Path cornerBoundsPath;
    public final boolean opClipEnabled;

    public RoundRectPathBuilder() {
        this.cornerPaths = new ShapePath[4];
        this.cornerTransforms = new Matrix[4];
        this.edgeTransforms = new Matrix[4];
        this.pointF = new PointF();
        this.edgePath = new Path();
        this.rectPath = new Path();
        this.edgeShapePath = new ShapePath();
        this.pointA = new float[2];
        this.pointB = new float[2];
        this.intersectPath = new Path();
        this.cornerBoundsPath = new Path();
        this.opClipEnabled = true;
        for (int index = 0; index < 4; index++) {
            this.cornerPaths[index] = new ShapePath();
            this.cornerTransforms[index] = new Matrix();
            this.edgeTransforms[index] = new Matrix();
        }
    }

    /**
     * Writes the outline into path, which is rewound first, so earlier contents are lost.
     * pathCollectionHolder may be null, in which case no shadow operations are recorded; otherwise
     * its collector must be a ShadowShapeDrawable or the casts below fail.
     */
    public final void buildPath(ShapeAppearanceModel shapeAppearanceModel, float interpolation, RectF rectF, PathCollectionHolder pathCollectionHolder,
                          Path path) {
        CornerTreatment cornerTreatment;
        EdgeTreatment edgeTreatment;
        path.rewind();
        this.edgePath.rewind();
        this.rectPath.rewind();
        this.rectPath.addRect(rectF, Path.Direction.CW);
        // First pass: for each index, the treatment of the side leading into that corner clockwise
        // fills cornerPaths[index], using that corner's size for this rectangle.
        for (int index = 0; index < 4; index++) {
            if (index == 1) {
                cornerTreatment = shapeAppearanceModel.bottomRightCorner;
            } else if (index == 2) {
                cornerTreatment = shapeAppearanceModel.bottomLeftCorner;
            } else if (index != 3) {
                cornerTreatment = shapeAppearanceModel.topRightCorner;
            } else {
                cornerTreatment = shapeAppearanceModel.topLeftCorner;
            }
            if (index == 1) {
                edgeTreatment = shapeAppearanceModel.rightEdge;
            } else if (index == 2) {
                edgeTreatment = shapeAppearanceModel.bottomEdge;
            } else if (index != 3) {
                edgeTreatment = shapeAppearanceModel.topEdge;
            } else {
                edgeTreatment = shapeAppearanceModel.leftEdge;
            }
            edgeTreatment.getEdgePath(interpolation, cornerTreatment.getCornerSize(rectF), this.cornerPaths[index]);
            // The rotation is the next index times 90 degrees, so indices 0 to 3 get 90, 180, 270
            // and 0; for example, index 3 (top-left) has nextIndex 0 and stays unrotated.
            int nextIndex = (index + 1) % 4;
            float angle = nextIndex * 90;
            this.cornerTransforms[index].reset();
            if (index == 1) {
                this.pointF.set(rectF.right, rectF.bottom);
            } else if (index == 2) {
                this.pointF.set(rectF.left, rectF.bottom);
            } else if (index != 3) {
                this.pointF.set(rectF.right, rectF.top);
            } else {
                this.pointF.set(rectF.left, rectF.top);
            }
            this.cornerTransforms[index].setTranslate(this.pointF.x, this.pointF.y);
            this.cornerTransforms[index].preRotate(angle);
            ShapePath shapePath = this.cornerPaths[index];
            // The corner's end point, mapped to rectangle coordinates, becomes the origin of the
            // edge transform for this side.
            float[] cornerEnd = this.pointA;
            cornerEnd[0] = shapePath.endX;
            cornerEnd[1] = shapePath.endY;
            this.cornerTransforms[index].mapPoints(cornerEnd);
            this.edgeTransforms[index].reset();
            Matrix matrix = this.edgeTransforms[index];
            float[] edgeOrigin = this.pointA;
            matrix.setTranslate(edgeOrigin[0], edgeOrigin[1]);
            this.edgeTransforms[index].preRotate(angle);
        }
        // Second pass: each corner's mapped start is opened with moveTo for index 0 and joined
        // with lineTo otherwise. Then the corner is appended, followed by the edge toward the next
        // corner, wrapping from index 3 back to 0.
        for (int index = 0; index < 4; index++) {
            ShapePath startPath = this.cornerPaths[index];
            float[] cornerStart = this.pointA;
            cornerStart[0] = startPath.startX;
            cornerStart[1] = startPath.startY;
            this.cornerTransforms[index].mapPoints(cornerStart);
            if (index == 0) {
                float[] moveTarget = this.pointA;
                path.moveTo(moveTarget[0], moveTarget[1]);
            } else {
                float[] lineTarget = this.pointA;
                path.lineTo(lineTarget[0], lineTarget[1]);
            }
            this.cornerPaths[index].applyToPath(this.cornerTransforms[index], path);
            if (pathCollectionHolder != null) {
                ShapePath cornerPath = this.cornerPaths[index];
                Matrix matrix = this.cornerTransforms[index];
                // Bits 0 to 3 cover corners and bits 4 to 7 cover edges; each piece sets its bit
                // to false when its operation is stored.
                BitSet shadowOpFlags = ((ShadowShapeDrawable) pathCollectionHolder.collector).shadowOpFlags;
                shadowOpFlags.set(index, false);
                ShadowOperation[] cornerOperations = ((ShadowShapeDrawable) pathCollectionHolder.collector).cornerShadowOperations;
                cornerPath.addConnectingShadow(cornerPath.endShadowAngle);
                // Copies the matrix and the operation list so the stored operation keeps its own
                // copies when this builder resets and reuses the matrix for later builds.
                Matrix matrixCopy = new Matrix(matrix);
                ArrayList operations = new ArrayList<>(cornerPath.shadowOperations);
                cornerOperations[index] = new MatrixShadowOperation(operations, matrixCopy);
            }
            int nextIndex = (index + 1) % 4;
            ShapePath currentPath = this.cornerPaths[index];
            float[] currentEnd = this.pointA;
            currentEnd[0] = currentPath.endX;
            currentEnd[1] = currentPath.endY;
            this.cornerTransforms[index].mapPoints(currentEnd);
            ShapePath nextPath = this.cornerPaths[nextIndex];
            float[] nextStart = this.pointB;
            nextStart[0] = nextPath.startX;
            nextStart[1] = nextPath.startY;
            this.cornerTransforms[nextIndex].mapPoints(nextStart);
            // pointA and pointB now hold this corner's mapped end and the next corner's mapped
            // start. Their distance is cut by 0.001 and floored at zero: points 80 apart give
            // 79.999, and matching points give 0.
            float[] edgeStart = this.pointA;
            float[] edgeEnd = this.pointB;
            // Length of the edge between this corner and the next one
            float edgeLength = Math.max((float) Math.hypot(edgeStart[0] - edgeEnd[0], edgeStart[1] - edgeEnd[1]) - 0.001f, 0.0f);
            ShapePath endPath = this.cornerPaths[index];
            float[] cornerEnd = this.pointA;
            cornerEnd[0] = endPath.endX;
            cornerEnd[1] = endPath.endY;
            this.cornerTransforms[index].mapPoints(cornerEnd);
            if (index == 1 || index == 3) {
                Math.abs(rectF.centerX() - this.pointA[0]);
            } else {
                Math.abs(rectF.centerY() - this.pointA[1]);
            }
            // The edge is built in local coordinates ending at (edgeLength, 0), then mapped by
            // edgeTransforms[index] into intersectPath for the overlap test.
            this.edgeShapePath.addArc(0.0f, 270.0f, 0.0f);
            this.edgeShapePath.lineTo(edgeLength, 0.0f);
            this.intersectPath.reset();
            this.edgeShapePath.applyToPath(this.edgeTransforms[index], this.intersectPath);
            // Edges that overlap a neighbouring corner are collected separately and merged at the end
            if (this.opClipEnabled && (hasVisibleIntersection(this.intersectPath, index) || hasVisibleIntersection(this.intersectPath, nextIndex))) {
                // Reached when the edge meets this corner or the next one. The edge then starts a
                // new subpath in edgePath with moveTo instead of continuing the main outline, so
                // the final union merges it in.
                this.intersectPath.op(this.intersectPath, this.rectPath, Path.Op.DIFFERENCE);
                float[] edgePoint = this.pointA;
                edgePoint[0] = this.edgeShapePath.startX;
                edgePoint[1] = this.edgeShapePath.startY;
                this.edgeTransforms[index].mapPoints(edgePoint);
                Path overlapPath = this.edgePath;
                float[] moveTarget = this.pointA;
                overlapPath.moveTo(moveTarget[0], moveTarget[1]);
                this.edgeShapePath.applyToPath(this.edgeTransforms[index], this.edgePath);
            } else {
                this.edgeShapePath.applyToPath(this.edgeTransforms[index], path);
            }
            if (pathCollectionHolder != null) {
                Matrix matrix = this.edgeTransforms[index];
                ((ShadowShapeDrawable) pathCollectionHolder.collector).shadowOpFlags.set(index + 4, false);
                ShadowOperation[] edgeOperations = ((ShadowShapeDrawable) pathCollectionHolder.collector).edgeShadowOperations;
                this.edgeShapePath.addConnectingShadow(this.edgeShapePath.endShadowAngle);
                Matrix matrixCopy = new Matrix(matrix);
                ArrayList operations = new ArrayList<>(this.edgeShapePath.shadowOperations);
                edgeOperations[index] = new MatrixShadowOperation(operations, matrixCopy);
            }
        }
        // The outline is closed after all four sides; edgePath is unioned only when it holds
        // something, so a shape with no overlapping edges skips the path operation.
        path.close();
        this.edgePath.close();
        if (!this.edgePath.isEmpty()) {
            path.op(this.edgePath, Path.Op.UNION);
        }
    }

    // Intersects the given path with the corner at the index; the given path is modified
    public final boolean hasVisibleIntersection(Path path, int index) {
        // Maps the corner at the index into cornerBoundsPath, intersects the given path with it,
        // and checks the bounds of what remains; non-empty bounds count as an overlap.
        this.cornerBoundsPath.reset();
        this.cornerPaths[index].applyToPath(this.cornerTransforms[index], this.cornerBoundsPath);
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        this.cornerBoundsPath.computeBounds(rectF, true);
        path.op(this.cornerBoundsPath, Path.Op.INTERSECT);
        path.computeBounds(rectF, true);
        if (!rectF.isEmpty()) {
            return true;
        }
        return rectF.width() > 1.0f && rectF.height() > 1.0f;
    }
}
