/*
 * Wraps the switch's change listener so callers receive this SwitchButton rather than a plain
 * CompoundButton. The parameter type differs from the platform's, so this method overloads
 * setOnCheckedChangeListener rather than overriding it.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * An on/off switch whose listener is told which SwitchButton changed.
 */
public class SwitchButton extends SwitchCompat {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        // A null listener clears the underlying listener instead of wrapping null, which would
        // throw on the first change.
        if (listener == null) {
            super.setOnCheckedChangeListener(null);
            return;
        }
        super.setOnCheckedChangeListener((buttonView, isChecked) -> listener.onCheckedChanged(SwitchButton.this, isChecked));
    }
}
