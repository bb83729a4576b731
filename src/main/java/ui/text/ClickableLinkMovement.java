/*
 * A single shared LinkMovementMethod subclass for TextViews. Below Android U, its onTouchEvent
 * hit-tests down and up events against the text layout before link handling in the superclass
 * runs. On U and later, every event goes straight to the superclass.
 */
package ui.text;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.OptIn;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 点击位置不在文本行范围内时，清除选择并按普通触摸处理，不触发链接。
 * <p>
 * textView.setMovementMethod(ClickableLinkMovement.getSharedInstance());
 */
public class ClickableLinkMovement extends LinkMovementMethod {

    /**
     * Created on the first getSharedInstance call and then reused for every TextView it is set on;
     * the class keeps no per-view fields.
     */
    private static ClickableLinkMovement sharedInstance;

    /**
     * Because the constructor is private, getSharedInstance is the only way to obtain an instance.
     */
    private ClickableLinkMovement() {}

    @NonNull
    public static ClickableLinkMovement getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ClickableLinkMovement();
        }
        return sharedInstance;
    }

    @OptIn(markerClass = androidx.core.os.BuildCompat.PrereleaseSdkCheck.class)
    @Override
    public boolean onTouchEvent(@Nullable TextView widget, @Nullable Spannable buffer, @Nullable MotionEvent event) {
        // On U and later, LinkMovementMethod handles every event unchanged and the bounds check
        // below is skipped.
        if (androidx.core.os.BuildCompat.isAtLeastU()) {
            return super.onTouchEvent(widget, buffer, event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Touch coordinates are relative to the view, so subtracting the total padding and
            // adding the scroll offset maps them into layout space; for example, y=50 with top
            // padding 10 and scrollY 30 becomes y=70.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line;
            // The vertical range is checked before looking up a line, so a point above the text or
            // below the layout height never reaches getLineForVertical.
            if (y < 0 || y > layout.getHeight()) {
                Selection.removeSelection(buffer);
                return Touch.onTouchEvent(widget, buffer, event);
            } else {
                line = layout.getLineForVertical(y);
            }
            // A point inside a line's vertical band but past its left or right edge, such as the
            // blank space after a short last line, is also treated as missing the text.
            if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
                Selection.removeSelection(buffer);
                return Touch.onTouchEvent(widget, buffer, event);
            }
        }
        // Other actions such as ACTION_MOVE, and down or up events that land on text, reach
        // LinkMovementMethod.
        return super.onTouchEvent(widget, buffer, event);
    }


}
