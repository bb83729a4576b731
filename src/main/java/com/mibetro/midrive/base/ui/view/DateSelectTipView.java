/*
 * Inflates date_select_tip into this LinearLayout: a text label between a previous image button
 * and a next image button. Clicks on any of the three go to an optional SelectListener, and a text
 * click passes the label's current text. Under RTL the two arrow drawables are swapped between the
 * buttons, while each button keeps its onPrev or onNext role.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.SystemUtils;

public class DateSelectTipView extends LinearLayout {

    private TextView textView;
    private ImageView nextView;
    private ImageView prevView;

    private SelectListener listener;

    public DateSelectTipView(Context context) {
        this(context, null);
    }

    public DateSelectTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateSelectTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as the root attaches the layout's children to it, so
        // contentView is this view itself.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.date_select_tip, this);

        textView = contentView.findViewById(R.id.text);
        nextView = contentView.findViewById(R.id.next);
        prevView = contentView.findViewById(R.id.prev);

        Drawable nextDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_date_selector_tip_next);
        Drawable prevDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_date_selector_tip_prev);
        if (SystemUtils.isRtl()) {
            prevView.setImageDrawable(nextDrawable);
            nextView.setImageDrawable(prevDrawable);
        } else {
            prevView.setImageDrawable(prevDrawable);
            nextView.setImageDrawable(nextDrawable);
        }

        prevView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after construction; while
                // it is null, clicks do nothing.
                if (listener != null) listener.onPrev();
            }
        });
        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onNext();
            }
        });
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onTextClick(textView.getText().toString());
            }
        });
    }


    /**
     * A disabled ImageView doesn't run its click listener, so turning this off stops onNext calls;
     * setPrevEnabled does the same for onPrev.
     */
    public void setNextEnabled(boolean enabled) {
        nextView.setEnabled(enabled);
    }

    public void setPrevEnabled(boolean enabled) {
        prevView.setEnabled(enabled);
    }

    /**
     * Reads the label directly, so it returns text set by setText as well as any text from the
     * layout.
     */
    public String getText() {
        return textView.getText().toString();
    }

    public void setSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        this.textView.setText(text);
    }

    /**
     * onTextClick receives the label text as it was at the moment of the click.
     */
    public interface SelectListener {
        void onPrev();

        void onNext();

        void onTextClick(String text);
    }
}
