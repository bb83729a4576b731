/*
 * A clickable text span that draws in a fixed color, without underline, and forwards clicks to a
 * SpanClickListener.
 */
package com.mibetro.dashcam.ui.helper;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class ColorClickableSpan extends ClickableSpan {
    @ColorInt
    private int color;
    private SpanClickListener listener;

    public ColorClickableSpan(@ColorInt int color, SpanClickListener listener) {
        this.listener = listener;
        this.color = color;
    }

    @Override
    public void onClick(@NonNull View view) {
        listener.onSpanClick(view);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The parent call applies the default link style, underline included; the color and
        // underline settings after it override that style.
        super.updateDrawState(ds);
        ds.setColor(this.color);
        // 取消下划线
        ds.setUnderlineText(false);
    }

    public interface SpanClickListener {

        void onSpanClick(View view);
    }
}
