package shape;

import android.graphics.Matrix;

import java.util.List;

/**
 * The shadow steps of one outline piece together with the matrix that places that piece.
 */
public final class MatrixShadowOperation extends ShadowOperation {
    public final List<ShadowOperation> operations;
    public final Matrix matrix;

    public MatrixShadowOperation(List<ShadowOperation> operations, Matrix matrix) {
        this.operations = operations;
        this.matrix = matrix;
    }
}
