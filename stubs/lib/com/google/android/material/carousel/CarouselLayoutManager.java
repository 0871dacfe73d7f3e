// Stand-in for material's CarouselLayoutManager: it keeps its orientation (0 horizontal, 1
// vertical) as the mode of its bounds q; z0() is true when it runs horizontally.
package com.google.android.material.carousel;

import androidx.recyclerview.widget.RecyclerView;

import app.carousel.CarouselBounds;

public class CarouselLayoutManager extends RecyclerView.LayoutManager {
    public final CarouselBounds q;

    public CarouselLayoutManager(int orientation) {
        this.q = new CarouselBounds(orientation, this, orientation);
    }

    public boolean z0() {
        return q.mode == 0;
    }
}
