// Stand-in for androidx.customview's ViewDragHelper: it keeps its drag state (0 idle, 1 dragging,
// 2 settling); the stand-in moves no views, so a settle ends at its next step.
package dragging;

public class DragHelper {
    public int dragState;

    public void setDragState(int state) {
        this.dragState = state;
    }

    /** One settle step: true while still settling. */
    public boolean continueSettling() {
        if (dragState == 2) {
            setDragState(0);
        }
        return false;
    }
}
