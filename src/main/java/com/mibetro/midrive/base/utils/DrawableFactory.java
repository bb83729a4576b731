/*
 * Builds solid-colour rectangle drawables with selectable rounded corners, and combines them into
 * state-list selectors for view backgrounds. createCornerDrawable resolves a colour resource and
 * sets per-corner radii from a shape code. createSelectorDrawable calls it for up to three
 * colours, mapped to the normal, pressed and disabled states. The two preset builders call the
 * selector with the white and item_select_color pair and a 16dp radius converted through
 * DensityUtils.dp2px.
 */
package com.mibetro.midrive.base.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.mibetro.midrive.base.R;

public class DrawableFactory {
    // shape: 2 rounds all corners, 3 the top corners, 4 the bottom corners, anything else none
    public static GradientDrawable createCornerDrawable(Context context, int colorId, int shape, int radius) {
        GradientDrawable newDrawable = new GradientDrawable();
        newDrawable.setShape(GradientDrawable.RECTANGLE);
        // colorId must be a colour resource id; an unknown id makes getColor throw.
        newDrawable.setColor(ContextCompat.getColor(context, colorId));
        float topLeftRadius = 0, bottomLeftRadius = 0, topRightRadius = 0, bottomRightRadius = 0;
        switch (shape) {
            // Case 1, like the default, leaves every radius at 0, so all corners stay square.
            case 1:
                break;
            case 2:
                topLeftRadius = bottomLeftRadius = topRightRadius = bottomRightRadius = radius;
                break;
            case 3:
                topLeftRadius = topRightRadius = radius;
                break;
            case 4:
                bottomLeftRadius = bottomRightRadius = radius;
                break;
            default:
                break;
        }
        // The array holds eight values, an x/y pair per corner, clockwise from top-left. For
        // example, shape 3 with radius 16 gives {16,16,16,16,0,0,0,0}.
        newDrawable.setCornerRadii(new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius});
        return newDrawable;
    }

    /**
     * colorIds[0] is required, and empty varargs throws ArrayIndexOutOfBoundsException. Colours
     * past the third are ignored.
     */
    public static StateListDrawable createSelectorDrawable(Context context, int shape, int radius, @ColorRes int... colorIds) {
        StateListDrawable myGrad = new StateListDrawable();
        GradientDrawable enableDrawable = createCornerDrawable(context, colorIds[0], shape, radius);
        // A state list uses the first entry that matches, in the order added. This entry demands
        // enabled and not pressed, so a pressed view falls through to the pressed entry. With
        // fewer than three colours, a disabled view matches no entry and shows nothing.
        myGrad.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed}, enableDrawable);
        if (colorIds.length > 1) {
            GradientDrawable pressedDrawable = createCornerDrawable(context, colorIds[1], shape, radius);
            myGrad.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        }
        if (colorIds.length > 2) {
            GradientDrawable newDrawable2 = createCornerDrawable(context, colorIds[2], shape, radius);
            myGrad.addState(new int[]{-android.R.attr.state_enabled}, newDrawable2);
        }
        return myGrad;
    }

    public static StateListDrawable createDefaultSelector(Context context, int shape) {
        return createSelectorDrawable(context, shape, DensityUtils.dp2px(16), R.color.white, R.color.item_select_color);
    }

    public static StateListDrawable[] createSelectorDrawables(Context context) {
        // Index i uses shape code i + 1: square, all rounded, top rounded, then bottom rounded.
        StateListDrawable[] drawables = new StateListDrawable[4];
        drawables[0] = createSelectorDrawable(context, 1, DensityUtils.dp2px(16), R.color.white, R.color.item_select_color);
        drawables[1] = createSelectorDrawable(context, 2, DensityUtils.dp2px(16), R.color.white, R.color.item_select_color);
        drawables[2] = createSelectorDrawable(context, 3, DensityUtils.dp2px(16), R.color.white, R.color.item_select_color);
        drawables[3] = createSelectorDrawable(context, 4, DensityUtils.dp2px(16), R.color.white, R.color.item_select_color);
        return drawables;
    }
}
