// Stand-in for material's BottomSheetBehavior: state is the sheet's state (2 settling),
// viewDragHelper its drag helper and setStateInternal(state) sets the state.
package com.google.android.material.bottomsheet;

import dragging.DragHelper;

public class BottomSheetBehavior {
    public int state = 4;
    public DragHelper viewDragHelper;

    public void setStateInternal(int state) {
        this.state = state;
    }
}
