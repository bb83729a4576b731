/*
 * Captures twelve arguments for Switch2Kt.switch2Default and replays them when called with a
 * Composer and an Integer, so the same call can be run again later with identical inputs. All
 * fields are final and set once in the constructor.
 */
package com.mibetro.powerstation.ui.compose.widget;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.n1_2;
import androidx.compose.ui.n_2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SliderContent implements Function2 {

    public final boolean $enabled;

    public final float $thumbRadius;

    public final float $trackHeight;

    public final float $valueStep;

    public final n1_2 $interactionSource;

    public final long $activeColor;

    public final long $inactiveColor;

    public final float $elevation;

    public final n_2 $modifier;

    public final Function1 $onValueChange;

    public final int $changed;

    public final int $changed1;

    /**
     * Parameter order here must match the order in which invoke passes them on; the four floats
     * and the two longs are easy to transpose because they share types.
     */
    public SliderContent(boolean z, float f, float f2, float f3, n1_2 mutableState, long j, long j2, float f4, n_2 modifier, Function1 function1, int i, int i2) {
        this.$enabled = z;
        this.$thumbRadius = f;
        this.$trackHeight = f2;
        this.$valueStep = f3;
        this.$interactionSource = mutableState;
        this.$activeColor = j;
        this.$inactiveColor = j2;
        this.$elevation = f4;
        this.$modifier = modifier;
        this.$onValueChange = function1;
        this.$changed = i;
        this.$changed1 = i2;
    }

    @Override  // kotlin.jvm.functions.Function2
    public final Object invoke(Object object, Object object2) {
        // object2 is cast to Integer, not Number, so any other numeric type throws
        // ClassCastException.
        return Switch2Kt.switch2Default(this.$enabled, this.$thumbRadius, this.$trackHeight, this.$valueStep, this.$interactionSource, this.$activeColor, this.$inactiveColor, this.$elevation, this.$modifier, this.$onValueChange, this.$changed, this.$changed1, (Composer) object, (Integer) object2);
    }
}
