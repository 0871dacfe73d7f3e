package app.carousel;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselBounds extends CarouselItem {
  public final int mode;
  public final CarouselLayoutManager layoutManager;

  public CarouselBounds(final int position, final CarouselLayoutManager manager, final int mode) {
    super(position);

    this.mode = mode;
    this.layoutManager = manager;
  }
  
  /**
   * Mode 0 returns the height unchanged. Every other mode subtracts the bottom padding from it.
   */
  public final int computeStartBound() {
    switch (this.mode) {
      case 0:
        return this.layoutManager.height;
      
      default:
        return this.layoutManager.height - this.layoutManager.getPaddingBottom();
    }
  }
  
  /**
   * This mirrors computeStartBound, except that here mode 0 subtracts, taking the right padding
   * from the width.
   */
  public final int computeEndBound() {
    switch (this.mode) {
      case 0:
        return this.layoutManager.width - this.layoutManager.getPaddingRight();
      
      default:
        return this.layoutManager.width;
    }
  }
}
