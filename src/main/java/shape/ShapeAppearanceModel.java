/*
 * Holds the eight treatments of one outline in final fields set once by the constructor; the
 * references never change, so another shape needs a new model.
 */
package shape;

import treatment.EdgeTreatment;

/**
 * The four corners and four edges RoundRectPathBuilder outlines.
 */
public final class ShapeAppearanceModel {
    public final CornerTreatment topLeftCorner;
    public final CornerTreatment topRightCorner;
    public final CornerTreatment bottomRightCorner;
    public final CornerTreatment bottomLeftCorner;
    public final EdgeTreatment topEdge;
    public final EdgeTreatment rightEdge;
    public final EdgeTreatment bottomEdge;
    public final EdgeTreatment leftEdge;

    /**
     * Stores each argument as given, without null checks; corners come first, clockwise from top
     * left, then edges, clockwise from top.
     */
    public ShapeAppearanceModel(CornerTreatment topLeftCorner, CornerTreatment topRightCorner,
            CornerTreatment bottomRightCorner, CornerTreatment bottomLeftCorner, EdgeTreatment topEdge,
            EdgeTreatment rightEdge, EdgeTreatment bottomEdge, EdgeTreatment leftEdge) {
        this.topLeftCorner = topLeftCorner;
        this.topRightCorner = topRightCorner;
        this.bottomRightCorner = bottomRightCorner;
        this.bottomLeftCorner = bottomLeftCorner;
        this.topEdge = topEdge;
        this.rightEdge = rightEdge;
        this.bottomEdge = bottomEdge;
        this.leftEdge = leftEdge;
    }
}
