/*
 * Shrinks an activity's root content view while the soft keyboard is up. assist creates an
 * instance that registers a global-layout listener. Each layout pass compares the window's visible
 * height with the root height minus any visible navigation bar. If the gap exceeds a quarter of
 * that usable height, the content height becomes the visible height; otherwise it returns to the
 * full usable height. The instance stays reachable only through the listener.
 */
package com.mibetro.midrive.base.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardResizer {

    private Activity activity;
    private View contentView;
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams contentParams;

    private KeyboardResizer(Activity activity) {
        this.activity = activity;
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeContent();
            }
        });
        // The content parent is a FrameLayout, so the first child's params are cast to
        // FrameLayout.LayoutParams and later mutated in place.
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public static void assist(Activity activity) {
        new KeyboardResizer(activity);
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    private void resizeContent() {
        boolean b = StatusBarUtil.hasNavigationBar(activity.getWindow());
        int systemUiHeight = 0;
        if (b) {
            systemUiHeight = StatusBarUtil.getNavigationBarHeight(activity);
        }
        int visibleHeight = getVisibleHeight();
        // lastVisibleHeight starts at 0, so the first layout pass always goes on to resize.
        if (visibleHeight == lastVisibleHeight) {
            return;
        }

        // Example: root 2000 and navigation bar 100 give usable 1900; visible 1100 gives
        // difference 800 > 475, so height 1100, while visible 1850 gives 50, restoring 1900.
        int usableHeightSansKeyboard = contentView.getRootView().getHeight() - systemUiHeight;
        int heightDifference = usableHeightSansKeyboard - visibleHeight;

        Logger2.debugTag("possiblyResizeChildOfContent", usableHeightSansKeyboard + "  " + visibleHeight + "       " + heightDifference + "  " + (usableHeightSansKeyboard / 4));
        if (heightDifference > (usableHeightSansKeyboard / 4)) {


            // keyboard probably just became visible
            contentParams.height = usableHeightSansKeyboard - heightDifference;

        } else {
            // keyboard probably just became hidden
            contentParams.height = usableHeightSansKeyboard;

        }
        contentView.requestLayout();
        // Caching after requestLayout makes the layout pass this triggers see the same visible
        // height and return early instead of looping.
        lastVisibleHeight = visibleHeight;
    }
}
