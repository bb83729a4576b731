/*
 * Builds a two-item vertical menu inside a PopupWindow and shows it right away, so creating the
 * object is enough to display it. Each item's listener closes the popup first and then hands
 * control to the caller's callback.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.utils.DensityUtils;

import callback.Consumer;

/**
 * The trip detail page's menu, shown below its anchor as soon as it is made: "delete" and "map
 * settings". Each item closes the menu and runs its action; the map-settings action gets true.
 */
public class TravelMenuPopup extends PopupWindow {

    public TravelMenuPopup(Context context, View anchor, Runnable onDelete, Consumer<Boolean> onMapSettings) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // The popup is closed before the callback runs, so it is already gone when the callback's
        // work starts.
        content.addView(createItem(context, context.getString(R.string.delete), v -> {
            dismiss();
            onDelete.run();
        }));
        content.addView(createItem(context, context.getString(R.string.choose_map_style), v -> {
            dismiss();
            // Any exception from accept, checked or not, leaves the listener wrapped in a
            // RuntimeException, because a click listener cannot declare checked exceptions.
            try {
                onMapSettings.accept(true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a background for outside touches to dismiss it on some Android
        // versions. A transparent one leaves the white content as the only visible surface.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Focusable lets the back key close the popup, and together with setOutsideTouchable a tap
        // outside closes it too.
        setFocusable(true);
        // Offsets 0,0 with Gravity.END place the popup directly below the anchor, with its end
        // edge aligned to the anchor's end.
        showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    private static TextView createItem(Context context, String text, View.OnClickListener listener) {
        TextView item = new TextView(context);
        // 12 dp is converted to pixels for this screen. Horizontal padding is twice that, so each
        // item gets 24 dp left and right and 12 dp top and bottom.
        int padding = DensityUtils.dpToPx(12);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setTextColor(Color.BLACK);
        item.setText(text);
        item.setOnClickListener(listener);
        return item;
    }
}
