/*
 * A custom LinearLayout row built entirely in code. The constructor adds the children in a fixed
 * order (start icon, a vertical title/description column that takes the remaining width, the
 * d_desc text, end icon) and then applies the XML attributes. Descriptions hide themselves when
 * empty, and icons are hidden when they have no drawable at construction. setEnable dims the row,
 * and the start icon's click handler checks the row's enabled state before calling the consumer.
 */
package com.mibetro.powerstation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.powerstation.R;

import callback.Consumer;

/**
 * One row of the power-station control and setting screens: a start icon (its own click target,
 * see setLeftClick), the title with a description below it, a second description (d_desc) at the
 * end and an optional end icon. Selection and enabled state are shown on the whole row.
 */
public class OptionItemView extends LinearLayout {

    private final ImageView startIcon;
    private final TextView titleText;
    private final TextView descText;
    private final TextView dDescText;
    private final ImageView endIcon;

    public OptionItemView(Context context) {
        this(context, null);
    }

    public OptionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp converted to pixels: at density 2.0 this gives 32 px left and right padding and 16
        // px top and bottom.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);

        startIcon = new ImageView(context);
        addView(startIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad / 2, 0, pad / 2, 0);
        titleText = new TextView(context);
        descText = new TextView(context);
        texts.addView(titleText);
        texts.addView(descText);
        // Width 0 with weight 1 makes the text column take whatever space the icons and d_desc
        // text leave.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        dDescText = new TextView(context);
        addView(dDescText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        endIcon = new ImageView(context);
        addView(endIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        boolean enable = true;
        boolean selected = false;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OptionItemView);
            setTitle(a.getString(R.styleable.OptionItemView_title));
            setDesc(a.getString(R.styleable.OptionItemView_desc));
            setDDesc(a.getString(R.styleable.OptionItemView_d_desc));
            Drawable start = a.getDrawable(R.styleable.OptionItemView_start_src);
            Drawable end = a.getDrawable(R.styleable.OptionItemView_end_src);
            // The arrow drawable is used only when no end_src is given and show_arrow_indicator is
            // true.
            if (end == null && a.getBoolean(R.styleable.OptionItemView_show_arrow_indicator, false)) {
                end = a.getDrawable(R.styleable.OptionItemView_arrow_src);
            }
            Drawable bg = a.getDrawable(R.styleable.OptionItemView_bg_src);
            enable = a.getBoolean(R.styleable.OptionItemView_enable, true);
            selected = a.getBoolean(R.styleable.OptionItemView_selected, false);
            // Every value is read before the array is recycled; reading from it after recycle is
            // not allowed.
            a.recycle();
            startIcon.setImageDrawable(start);
            endIcon.setImageDrawable(end);
            if (bg != null) {
                setBackground(bg);
            }
        } else {
            // Without XML attributes both descriptions start hidden and the title is empty.
            setDesc(null);
            setDDesc(null);
        }
        // Icon visibility is decided once, from the drawables present now; setLeftClick later
        // forces the start icon visible.
        startIcon.setVisibility(startIcon.getDrawable() == null ? GONE : VISIBLE);
        endIcon.setVisibility(endIcon.getDrawable() == null ? GONE : VISIBLE);
        setEnable(enable);
        // View.setSelected passes the state down to the child views, so selector drawables on them
        // follow the row.
        setSelected(selected);
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setDesc(CharSequence desc) {
        descText.setText(desc);
        // TextUtils.isEmpty treats null and "" alike, so either hides the line.
        descText.setVisibility(TextUtils.isEmpty(desc) ? GONE : VISIBLE);
    }

    public void setDDesc(CharSequence dDesc) {
        dDescText.setText(dDesc);
        dDescText.setVisibility(TextUtils.isEmpty(dDesc) ? GONE : VISIBLE);
    }

    /**
     * The start icon gets its own click: the consumer receives the icon view.
     */
    public void setLeftClick(final Consumer<View> consumer) {
        // Shown even when no drawable was set, so the click target is visible.
        startIcon.setVisibility(VISIBLE);
        startIcon.setOnClickListener(v -> {
            // When the row is disabled, or no consumer is given, the click does nothing.
            if (!isEnabled() || consumer == null) {
                return;
            }
            try {
                consumer.accept(v);
            } catch (Exception e) {
                // Consumer.accept can throw checked exceptions, which an OnClickListener cannot
                // declare, so they are rethrown unchecked.
                throw new RuntimeException(e);
            }
        });
    }

    public void setEnable(boolean enable) {
        // Only the row and the start icon change enabled state; the texts and end icon keep theirs
        // and are just dimmed.
        setEnabled(enable);
        startIcon.setEnabled(enable);
        // A disabled row is drawn at 40% opacity.
        setAlpha(enable ? 1f : 0.4f);
    }
}
