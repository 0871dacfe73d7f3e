// Stand-in for appcompat's animated drawable container: animate() advances the switch between its
// children; the stand-in switches at once, so a step only ends the animation.
package drawable;

import android.graphics.drawable.DrawableContainer;

public class AnimatedContainerDrawable extends DrawableContainer {
    public boolean animating;

    /** One animation step; schedule asks for the next step while still animating. */
    public void animate(boolean schedule) {
        animating = false;
    }
}
