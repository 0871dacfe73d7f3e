package app.carousel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import recycler.ItemDecorationBase;

import com.nortabex.hud2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DebugLineDecoration extends ItemDecorationBase {
  public final Paint paint = new Paint();
  public final List lines;
  
  public DebugLineDecoration() {
    // The list is empty and unmodifiable. onDraw draws one line per entry, so with this list it
    // draws nothing.
    this.lines = Collections.unmodifiableList(new ArrayList<Object>());
    
    this.paint.setStrokeWidth(5.0F);
    this.paint.setColor(Color.MAGENTA);
  }
  
  @Override
  public final void onDraw(final Canvas canvas, final RecyclerView recyclerView) {
    final var paint = this.paint;
    // This replaces the constructor's 5px width with a dimension resource on every draw.
    paint.setStrokeWidth(recyclerView.getResources().getDimension(R.dimen.carousel_debug_line_width));
    for (final Object line : this.lines) {
      // Blend between the two debug colours
      final var colorFrom = Color.MAGENTA;
      final var colorTo = Color.BLUE;
      // With fraction 0 the blend equals colorFrom. For example, red = 0 * 0 + 255 * 1 = 255 and
      // green = 0, which gives opaque magenta.
      final var fraction = 0.0F;
      final var inverse = 1.0F - fraction;
      final var alpha = Color.alpha(colorTo) * fraction + Color.alpha(colorFrom) * inverse;
      final var red = Color.red(colorTo) * fraction + Color.red(colorFrom) * inverse;
      final var green = Color.green(colorTo) * fraction + Color.green(colorFrom) * inverse;
      final var blue = Color.blue(colorTo) * fraction + Color.blue(colorFrom) * inverse;
      
      paint.setColor(Color.argb((int) alpha, (int) red, (int) green, (int) blue));
      // The layout manager must be a CarouselLayoutManager, or the cast throws. When isHorizontal()
      // is true the line is vertical at x = 0; otherwise it is horizontal at y = 0.
      if (((CarouselLayoutManager) recyclerView.getLayoutManager()).isHorizontal()) {
        final var bounds = ((CarouselLayoutManager) recyclerView.getLayoutManager()).orientationHelper;
        int start = 0;
        // Mode 0 starts at 0 and other modes start at the top padding. The horizontal branch below
        // inverts this: there mode 0 uses the left padding.
        switch (bounds.mode) {
          case 0:
            break;
          default:
            start = bounds.layoutManager.getPaddingTop();
            break;
        }
        final float end = ((CarouselLayoutManager) recyclerView.getLayoutManager()).orientationHelper.computeStartBound();
        canvas.drawLine(0.0F, start, 0.0F, end, paint);
        
      } else {
        final var bounds = ((CarouselLayoutManager) recyclerView.getLayoutManager()).orientationHelper;
        int start = 0;
        switch (bounds.mode) {
          case 0:
            start = bounds.layoutManager.getPaddingLeft();
            break;
          default:
            break;
        }
        final float end = ((CarouselLayoutManager) recyclerView.getLayoutManager()).orientationHelper.computeEndBound();
        canvas.drawLine(start, 0.0F, end, 0.0F, paint);
      }
    }
  }
}
