/*
 * Captures twenty arguments for ListItemKt.listItemForward and replays them each time it is
 * invoked, together with the Composer and Integer it receives. Construction stores every argument
 * in a final field, and invoke only forwards them in the same order, adding nothing of its own.
 */
package com.mibetro.powerstation.ui.compose.widget;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.n1_2;
import androidx.compose.ui.n_2;

import h9.Action;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TextFieldContent implements Function2 {

    public final Map $styles;

    public final Object $value;

    public final String $label;

    public final boolean $enabled;

    public final boolean $readOnly;

    public final n1_2 $textColor;

    public final float $alpha;

    public final n1_2 $borderColor;

    public final n_2 $modifier;

    public final String $placeholder;

    public final Action $textStyle;

    public final float $minHeight;

    public final float $maxHeight;

    /**
     * maxLength is a long while minHeight and maxHeight are floats, so the constructor's
     * positional parameters must keep this order for each value to land in the right field.
     */
    public final long $maxLength;

    public final boolean $singleLine;

    public final Function1 $onValueChanged;

    public final Function1 $onFocusChanged;

    public final int $changed;

    public final int $changed1;

    public final int $changed2;

    /**
     * The three int flags, changed, changed1 and changed2, come last and are passed through
     * untouched; swapping them with each other would still compile, so their order must be checked
     * by hand.
     */
    public TextFieldContent(Map map, Object object, String label, boolean z, boolean z1, n1_2 mutableState, float f, n1_2 mutableState2, n_2 modifier, String str, Action action, float f2, float f3, long j, boolean z2, Function1 function1, Function1 function12, int i, int i2, int i3) {
        this.$styles = map;
        this.$value = object;
        this.$label = label;
        this.$enabled = z;
        this.$readOnly = z1;
        this.$textColor = mutableState;
        this.$alpha = f;
        this.$borderColor = mutableState2;
        this.$modifier = modifier;
        this.$placeholder = str;
        this.$textStyle = action;
        this.$minHeight = f2;
        this.$maxHeight = f3;
        this.$maxLength = j;
        this.$singleLine = z2;
        this.$onValueChanged = function1;
        this.$onFocusChanged = function12;
        this.$changed = i;
        this.$changed1 = i2;
        this.$changed2 = i3;
    }

    @Override  // kotlin.jvm.functions.Function2
    public final Object invoke(Object object, Object object2) {

        // object2 is cast to Integer, so any other boxed numeric type throws ClassCastException
        // before listItemForward runs.
        return ListItemKt.listItemForward(this.$styles, this.$value, this.$label, this.$enabled, this.$readOnly, this.$textColor, this.$alpha, this.$borderColor, this.$modifier, this.$placeholder, this.$textStyle, this.$minHeight, this.$maxHeight, this.$maxLength, this.$singleLine, this.$onValueChanged, this.$onFocusChanged, this.$changed, this.$changed1, this.$changed2, (Composer) object, (Integer) object2);
    }
}
