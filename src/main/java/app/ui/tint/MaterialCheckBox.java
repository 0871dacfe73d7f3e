/*
 * A checkbox that can tint its button from theme colors. setUseMaterialThemeColors turns this on
 * or off. When it is on, the ColorStateList is built once from colorControlActivated,
 * colorOnSurface and colorSurface and cached in tintList. onAttachedToWindow applies it again when
 * the flag is on but the view has no button tint.
 */
package app.ui.tint;

import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.color.MaterialColors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.nortabex.hud2.R;

public final class MaterialCheckBox extends AppCompatCheckBox {
    /**
     * Four state sets, each pairing two state attributes; a negative entry means that state must
     * be absent. ColorStateList uses the first set that matches, and colors[i] belongs to set i.
     */
    public static final int[][] stateSets;
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    static {
        int[][] sets = new int[][]{{16842910, 16842912}, {16842910, -16842912}, {-16842910, 16842912}, {-16842910, -16842912}};
        stateSets = sets;
    }

    /**
     * Built only on the first call, after which later calls return the cached list, so the theme
     * colors read that first time are kept. Each color is a theme color layered over the surface
     * color. The first set gets colorControlActivated at full strength, the second gets
     * colorOnSurface at 0.54, and the last two get colorOnSurface at 0.38.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.tintList == null) {
            int[] colors = new int[stateSets.length];
            int accentColor = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int foregroundColor = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int backgroundColor = MaterialColors.getColor(this, R.attr.colorSurface);
            int color = MaterialColors.layer(backgroundColor, accentColor, 1.0F);
            colors[0] = color;
            color = MaterialColors.layer(backgroundColor, foregroundColor, 0.54F);
            colors[1] = color;
            color = MaterialColors.layer(backgroundColor, foregroundColor, 0.38F);
            colors[2] = color;
            int disabledColor = MaterialColors.layer(backgroundColor, foregroundColor, 0.38F);
            colors[3] = disabledColor;
            ColorStateList list = new ColorStateList(stateSets, colors);
            this.tintList = list;
        }

        return this.tintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-applies the tint on attach only while the flag is on and
        // CompoundButtonCompat.getButtonTintList returns null for this view.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            this.setUseMaterialThemeColors(true);
        }

    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        ColorStateList list;
        // Turning the flag off passes null to CompoundButtonCompat.setButtonTintList, but the cached
        // list is kept for the next time it is turned on.
        if (useMaterialThemeColors) {
            list = this.getMaterialThemeColorsTintList();
            CompoundButtonCompat.setButtonTintList(this, list);
        } else {
            list = null;
            CompoundButtonCompat.setButtonTintList(this, list);
        }
    }

    /**
     * This constructor does not read attrs for the flag, so useMaterialThemeColors starts false
     * and no theme tint is applied until the setter is called.
     */
    public MaterialCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
