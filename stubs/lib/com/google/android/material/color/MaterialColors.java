// Stand-in for material's MaterialColors: getColor() reads a colour attribute from a view's
// theme, layer() lays a colour at a fraction of its alpha over another.
package com.google.android.material.color;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

public final class MaterialColors {
    private MaterialColors() {
    }

    /** The colour the view's theme gives the attribute; IllegalArgumentException when it has none. */
    public static int getColor(View view, int attr) {
        Context context = view.getContext();
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            throw new IllegalArgumentException("The theme of " + view.getClass().getCanonicalName()
                    + " does not set attribute " + context.getResources().getResourceName(attr));
        }
        if (value.resourceId != 0) {
            return context.getColor(value.resourceId);
        }
        return value.data;
    }

    /** overlay, with its alpha scaled by alphaFraction, composited over background. */
    public static int layer(int background, int overlay, float alphaFraction) {
        float overAlpha = Color.alpha(overlay) / 255.0f * alphaFraction;
        float backAlpha = Color.alpha(background) / 255.0f;
        float alpha = overAlpha + backAlpha * (1.0f - overAlpha);
        if (alpha == 0.0f) {
            return Color.TRANSPARENT;
        }
        int red = channel(Color.red(overlay), overAlpha, Color.red(background), backAlpha, alpha);
        int green = channel(Color.green(overlay), overAlpha, Color.green(background), backAlpha, alpha);
        int blue = channel(Color.blue(overlay), overAlpha, Color.blue(background), backAlpha, alpha);
        return Color.argb(Math.round(alpha * 255.0f), red, green, blue);
    }

    private static int channel(int over, float overAlpha, int back, float backAlpha, float alpha) {
        return Math.round((over * overAlpha + back * backAlpha * (1.0f - overAlpha)) / alpha);
    }
}
