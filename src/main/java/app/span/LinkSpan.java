/*
 * Clickable text span that paints its text in one fixed colour without an underline and hands each
 * click to a LinkClickListener.
 */
package app.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class LinkSpan extends ClickableSpan {
    private LinkClickListener listener;
    @ColorInt
    private int color;

    public LinkSpan(@ColorInt int color, LinkClickListener listener) {
        this.listener = listener;
        this.color = color;
    }

    @Override
    public void onClick(@NonNull View widget) {
        listener.onClick(widget);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The base call applies the default link colour and underline first, so the overrides that
        // follow must come after it.
        super.updateDrawState(ds);
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    public interface LinkClickListener {
        void onClick(View widget);
    }
}
