/*
 * Base type that holds an item position, fixed at construction.
 */
package app.carousel;

public abstract class CarouselItem {
  public final int position;

  public CarouselItem(final int position) {
    this.position = position;
  }
}
