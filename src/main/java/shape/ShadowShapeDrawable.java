package shape;

import java.util.BitSet;

/**
 * The shadow state of a shape: the placed shadow steps of its four corners and four edges, and one
 * flag bit per piece (corners 0 to 3, edges 4 to 7) that stays set until that piece's steps are
 * recorded.
 */
public final class ShadowShapeDrawable {
    public final BitSet shadowOpFlags = new BitSet(8);
    public final ShadowOperation[] cornerShadowOperations = new ShadowOperation[4];
    public final ShadowOperation[] edgeShadowOperations = new ShadowOperation[4];

    public ShadowShapeDrawable() {
        shadowOpFlags.set(0, 8);
    }
}
