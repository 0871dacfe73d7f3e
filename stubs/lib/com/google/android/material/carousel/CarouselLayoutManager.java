// Stand-in for material's CarouselLayoutManager: it keeps its orientation (0 horizontal, 1
// vertical) as the mode of its bounds
// orientationHelper; isHorizontal() is true when it runs horizontally.
package com.google.android.material.carousel;

import androidx.recyclerview.widget.RecyclerView;

import app.carousel.CarouselBounds;

public class CarouselLayoutManager extends RecyclerView.LayoutManager {
    public final CarouselBounds orientationHelper;

    public CarouselLayoutManager(int orientation) {
        this.orientationHelper = new CarouselBounds(orientation, this, orientation);
    }

    public boolean isHorizontal() {
        return orientationHelper.mode == 0;
    }
}
