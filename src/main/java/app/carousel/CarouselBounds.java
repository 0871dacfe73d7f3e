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
   * Mode 0 returns o unchanged. Every other mode subtracts B() from it.
   */
  public final int computeStartBound() {
    switch (this.mode) {
      case 0:
        final var obj = this.layoutManager;
        return obj.o;
      
      default:
        final var obj0 = this.layoutManager;
        return obj0.o - obj0.B();
    }
  }
  
  /**
   * This mirrors computeStartBound, except that here mode 0 subtracts, taking D() from n.
   */
  public final int computeEndBound() {
    switch (this.mode) {
      case 0:
        final var obj = this.layoutManager;
        return obj.n - obj.D();
      
      default:
        final var obj0 = this.layoutManager;
        return obj0.n;
    }
  }
}
