// Stand-in for material's BottomSheetBehavior: L is the sheet's state (2 settling), M its drag
// helper and C(state) sets the state.
package com.google.android.material.bottomsheet;

import dragging.DragHelper;

public class BottomSheetBehavior {
    public int L = 4;
    public DragHelper M;

    public void C(int state) {
        this.L = state;
    }
}
