/*
 * Lets the user pick between two map styles, hidden and standard, and reports the pick only on
 * confirm. The chosen style lives in a static int: the constructor sets it from defStyle, row taps
 * overwrite it, and the confirm button passes it to the listener. initView wires the views and
 * draws the starting style. Each select method restyles both rows as a pair, so exactly one row
 * looks chosen at a time.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;

public class MapStyleDialog extends BaseBottomDialog implements View.OnClickListener {

    private Context context;

    private ImageView closeIcon;
    private ImageView hiddenIcon;
    private ImageView standardIcon;
    private RelativeLayout hiddenLayout;
    private RelativeLayout standardLayout;
    private TextView hiddenLabel;
    private TextView standardLabel;
    private TextView confirmButton;
    private MapStyleListener listener;

    // 0 -> hidden
    // 1 -> standard
    private static int selectedStyle;

    public MapStyleDialog(Context context, int defStyle, MapStyleListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        selectedStyle = defStyle;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_choose_map_style;
    }

    @Override
    public void initView(Window window) {
        closeIcon = window.findViewById(R.id.iv_delete);
        hiddenIcon = window.findViewById(R.id.iv_hidden);
        standardIcon = window.findViewById(R.id.iv_standard);
        hiddenLayout = window.findViewById(R.id.rl_hidden);
        standardLayout = window.findViewById(R.id.rl_standard);
        hiddenLabel = window.findViewById(R.id.tv_hidden);
        standardLabel = window.findViewById(R.id.tv_standard);
        confirmButton = window.findViewById(R.id.tv_sure);

        closeIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        hiddenLayout.setOnClickListener(this);
        standardLayout.setOnClickListener(this);
        // A defStyle other than 0 or 1 leaves both rows in their layout defaults with neither one
        // highlighted.
        if (selectedStyle == 0) {
            selectHiddenStyle();
        } else if (selectedStyle == 1) {
            selectStandardStyle();
        }
    }

    @Override
    public void onClick(View v) {
        // Closing dismisses without calling the listener, even after a row has been tapped.
        if (v.getId() == R.id.iv_delete) {
            this.dismiss();
        } else if (v.getId() == R.id.rl_hidden) {
            selectHiddenStyle();
            selectedStyle = 0;
        } else if (v.getId() == R.id.rl_standard) {
            selectStandardStyle();
            selectedStyle = 1;
        } else if (v.getId() == R.id.tv_sure) {
            // Reports whatever selectedStyle holds, which is the starting defStyle if no row was
            // tapped.
            if (listener != null) {
                listener.onStyleConfirmed(selectedStyle);
            }
            this.dismiss();
        }
    }

    /**
     * Highlights the hidden row and resets the standard row; the chosen row is made unclickable so
     * a repeat tap does nothing, while the other stays clickable.
     */
    private void selectHiddenStyle() {
        hiddenIcon.setImageResource(R.mipmap.dialog_ic_hidden_location_selected);
        standardIcon.setImageResource(R.mipmap.dialog_ic_standard_map);

        hiddenLabel.setTextColor(Color.parseColor("#32BAC0"));
        standardLabel.setTextColor(Color.parseColor("#666666"));

        hiddenLayout.setClickable(false);
        standardLayout.setClickable(true);
    }

    /**
     * Mirror of selectHiddenStyle with the roles swapped, so switching back and forth always
     * leaves exactly one row active.
     */
    private void selectStandardStyle() {
        standardIcon.setImageResource(R.mipmap.dialog_ic_standard_map_selected);
        hiddenIcon.setImageResource(R.mipmap.dialog_ic_hidden_location);

        standardLabel.setTextColor(Color.parseColor("#32BAC0"));
        hiddenLabel.setTextColor(Color.parseColor("#666666"));

        standardLayout.setClickable(false);
        hiddenLayout.setClickable(true);
    }

    public interface MapStyleListener {
        void onStyleConfirmed(int style);
    }
}
