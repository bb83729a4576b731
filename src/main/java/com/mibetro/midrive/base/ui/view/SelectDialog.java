/*
 * Shows a bottom dialog listing text options that works in three ways, chosen by flags set before
 * it is shown. By default a tap picks one option; after a short delay its index goes to
 * ItemSelectListener and the dialog closes. With confirmMode also on, the picked row is
 * highlighted first. setConfirmListener switches to multiple choice, where taps toggle options in
 * the selected list and the confirm button hands that list to ConfirmListener. initView builds the
 * title, description, list and buttons once from the stored fields, and OptionAdapter and
 * OptionViewHolder read the same fields on every bind and tap.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectDialog extends BaseBottomDialog implements View.OnClickListener {

    private RecyclerView recyclerView;

    private View titleContainer;
    private View titleTopPad;
    private TextView titleView;
    private View titleBottomPad;
    private TextView subTitleView;
    private ImageView closeView;
    private Button confirmButton;

    private String title;

    private String desc;

    private String subTitle;
    private int subTitleColor;

    private List<String> options;

    /**
     * Holds chosen options by text, not index. Multiple-choice rows test membership with contains,
     * so two options with equal text show and toggle together.
     */
    private List<String> selected = new ArrayList<>();
    /**
     * Index of the picked row in single-choice mode, or -1 while none is picked; rows compare
     * their position against it when drawing.
     */
    private int selectedIndex = -1;

    private ConfirmListener confirmListener;
    private ItemSelectListener itemListener;
    private OptionAdapter adapter;

    /**
     * singleChoice and confirmMode decide the row layout, the row styling in bindView and what a
     * tap does. Both are read when views are created, so they must be set before the dialog is
     * shown.
     */
    private boolean singleChoice = true;
    private boolean confirmMode = false;
    private boolean pendingFlag;
    /**
     * Used only in single-choice confirm mode, where it replaces the tick and accent colours with
     * a grey row background.
     */
    private boolean highlightSelected = false;
    private List<String> subOptions;

    private Context context;

    public SelectDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_field_select;
    }

    @Override
    public void initView(Window window) {

        bindTitle(window);

        if (!TextUtils.isEmpty(desc)) {
            TextView textView = (TextView) window.findViewById(R.id.desc);
            textView.setVisibility(View.VISIBLE);
            textView.setText(desc);
        } else {
            window.findViewById(R.id.desc).setVisibility(View.GONE);
        }

        recyclerView = (RecyclerView) window.findViewById(R.id.list);

        setupRecyclerView();

        Button btnSingle = (Button) window.findViewById(R.id.btn_single);
        Button btnCancel = (Button) window.findViewById(R.id.btn_left);
        confirmButton = (Button) window.findViewById(R.id.btn_right);
        View btnContainer = window.findViewById(R.id.btn_container);

        btnCancel.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Single choice shows one button that runs singleClickListener, while multiple choice
        // shows the cancel and confirm pair instead. Both of those buttons are wired to onClick in
        // either mode.
        if (singleChoice) {
            btnSingle.setVisibility(View.VISIBLE);
            btnContainer.setVisibility(View.GONE);
            btnSingle.setOnClickListener(singleClickListener);
        } else {
            btnSingle.setVisibility(View.GONE);
            btnContainer.setVisibility(View.VISIBLE);
        }
        // Confirm stays disabled until at least one option is selected, counting options
        // preselected through the setters or addOptionsToSelected.
        confirmButton.setEnabled(selected.size() > 0);
    }

    /**
     * Marks every option as selected by appending them all to selected. Existing entries are not
     * removed, so calling it after a preselect adds that option a second time.
     */
    public void addOptionsToSelected() {
        if (options != null) {
            selected.addAll(options);
        }
    }

    /**
     * Default action of the single-choice button: just close the dialog.
     */
    private View.OnClickListener singleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public void setSingleClickListener(View.OnClickListener singleClickListener) {
        // initView attaches whatever this field holds when it runs, so a replacement set after the
        // dialog is shown has no effect.
        this.singleClickListener = singleClickListener;
    }

    @Override
    public void onClick(View v) {
        // Cancel only closes. Confirm hands the dialog's own selected list, not a copy, to the
        // listener before closing, and closes without a call when no listener is set.
        if (v.getId() == R.id.btn_right && confirmListener != null) {
            confirmListener.onConfirm(selected);
        }
        dismiss();
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    /**
     * Out-of-range indices are not copied into selected. selectedIndex is still stored
     * as given and drives single-choice highlighting. options may be null, and then nothing is
     * copied.
     */
    public void setOptionsWithSelected(List<String> options, int selectedIndex) {
        this.options = options;
        this.selectedIndex = selectedIndex;
        if (this.selectedIndex >= 0 && options != null && this.selectedIndex < options.size()) {
            selected.add(this.options.get(this.selectedIndex));
        }
    }

    public void setOptionsWithSubOptions(List<String> options, List<String> subOptions) {
        this.options = options;
        this.subOptions = subOptions;
    }

    public void setOptionsWithSubOptionsAndSelected(List<String> options, List<String> subOptions, int selectedIndex) {
        this.options = options;
        this.subOptions = subOptions;
        this.selectedIndex = selectedIndex;
        // As in setOptionsWithSelected, selected is only appended to, so repeated calls keep
        // earlier picks. subOptions may be shorter than options, and rows past its end show no
        // detail.
        if (this.selectedIndex >= 0 && options != null && this.selectedIndex < options.size()) {
            selected.add(this.options.get(this.selectedIndex));
        }
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        // Also switches the dialog to multiple choice with confirm buttons; a later
        // setConfirmMode(false) leaves singleChoice false.
        this.singleChoice = false;
        this.confirmMode = true;
        this.confirmListener = confirmListener;
    }

    public void setItemListener(ItemSelectListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setSubTitle(String subTitle, @ColorRes int subTitleColor) {
        this.subTitle = subTitle;
        this.subTitleColor = subTitleColor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private void bindTitle(Window window) {
        titleContainer = window.findViewById(R.id.title_container);
        titleTopPad = window.findViewById(R.id.title_top_pad);
        titleView = (TextView) window.findViewById(R.id.title);
        titleBottomPad = window.findViewById(R.id.title_bottom_pad);
        subTitleView = (TextView) window.findViewById(R.id.sub_title);
        closeView = (ImageView) window.findViewById(R.id.close);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(subTitle)) {
            subTitleView.setText(subTitle);
            subTitleView.setVisibility(View.VISIBLE);
            titleBottomPad.setVisibility(View.VISIBLE);
            // A colour resource id of 0, the default, keeps the colour given by the layout.
            if (subTitleColor > 0) {
                subTitleView.setTextColor(getContext().getResources().getColor(subTitleColor));
            }
        } else {
            subTitleView.setText("");
            subTitleView.setVisibility(View.GONE);
            // The pad under the title shows whenever there is a title or a subtitle, and is hidden
            // only when both are empty.
            if (!TextUtils.isEmpty(title)) {
                titleBottomPad.setVisibility(View.VISIBLE);
            } else {
                titleBottomPad.setVisibility(View.GONE);
            }
        }
    }

    // 加上滚动延迟
    public void scrollToPositionDelayed(int position){
        // Before initView runs there is no list to scroll, so the call is dropped rather than
        // deferred.
        if (recyclerView == null) {
            return;
        }

        // Posting defers the scroll to a later turn of the main thread's message queue instead of
        // running it inside the current call.
        recyclerView.post(() -> scrollToPosition(position));
    }

    private void scrollToPosition(int position) {
        if (adapter == null) {
            return;
        }

        int itemCount = adapter.getItemCount();

        // Out-of-range positions, including any position on an empty list, are ignored rather than
        // passed to the layout manager.
        if (position < 0 || position >= itemCount) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // An offset of 0 puts the target row at the top edge of the list, not merely somewhere on
        // screen.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    public void setupRecyclerView() {
        // caps the list height at 400 while measuring
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
                // The width spec passes through unchanged, and the 400 is converted from dp to
                // pixels. Because the height mode is AT_MOST, a short list keeps its content
                // height and a long one scrolls inside the limit.
                super.setMeasuredDimension(childrenBounds, wSpec, View.MeasureSpec.makeMeasureSpec((int) DensityUtils.dpToPx(getContext().getResources(), 400), View.MeasureSpec.AT_MOST));
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        adapter = new OptionAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void setConfirmMode(boolean confirm) {
        confirmMode = confirm;
    }

    public void setHighlightSelected(boolean highlightSelected) {
        this.highlightSelected = highlightSelected;
    }

    public interface ConfirmListener {
        void onConfirm(List<String> selected);
    }

    public interface ItemSelectListener {
        void onItemSelected(int position);
    }

    public class OptionAdapter extends RecyclerView.Adapter<OptionViewHolder> {

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows use the layout with a detail line when there are sub-options or confirm mode is
            // on, and the plain layout otherwise. For that reason bindView null-checks detailText.
            if (subOptions != null && subOptions.size() > 0 || confirmMode) {
                return new OptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_field_select_sub, parent, false));
            }
            return new OptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_field_select, parent, false));
        }

        @Override
        public int getItemCount() {
            return options == null ? 0 : options.size();
        }
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText;
        TextView detailText;
        ImageView checkIcon;

        public OptionViewHolder(View itemView) {
            super(itemView);
            checkIcon = itemView.findViewById(R.id.iv_select);
            nameText = (TextView) itemView.findViewById(R.id.name);
            detailText = (TextView) itemView.findViewById(R.id.detail);

            itemView.setOnClickListener(this);
            // Only plain single-choice rows get the item_select_white background here; in this
            // mode bindView clears it again when the row has a check icon.
            if (singleChoice && !confirmMode) {
                itemView.setBackgroundResource(R.drawable.item_select_white);
            }
        }

        public void bindView(int position) {
            nameText.setText(options.get(position));
            if (null != detailText) {
                // A detail line shows only when subOptions has a non-empty entry at this position.
                // Rows beyond subOptions, or with no subOptions at all, hide and clear it so
                // recycled rows keep no old text.
                if (null != subOptions && position < subOptions.size()) {
                    detailText.setVisibility(TextUtils.isEmpty(subOptions.get(position)) ? View.GONE : View.VISIBLE);
                    detailText.setText(subOptions.get(position));
                } else {
                    detailText.setVisibility(View.GONE);
                    detailText.setText("");
                }
            }

            if (singleChoice) {
                if (confirmMode) {
                    // In single choice with confirm mode, either a grey background marks
                    // selectedIndex, or the tick icon plus accent text and the selected background
                    // do. Every other row gets the normal colours back, which recycled rows need.
                    if (highlightSelected) {
                        checkIcon.setVisibility(View.GONE);
                        if (selectedIndex == position) {
                            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.auxiliary_neutral_eee));
                        } else {
                            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                        }
                    } else {
                        checkIcon.setVisibility(View.VISIBLE);
                        if (selectedIndex == position) {
                            nameText.setTextColor(context.getResources().getColor(R.color.colorAccent));
                            detailText.setTextColor(context.getResources().getColor(R.color.colorAccent));
                            checkIcon.setVisibility(View.VISIBLE);
                            checkIcon.setImageResource(R.drawable.base_ic_select_tick);
                            itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_selected_no_round));
                            if (null == subOptions) {
                                nameText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                            }
                        } else {
                            nameText.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                            detailText.setTextColor(context.getResources().getColor(R.color.textColorSecondary));
                            checkIcon.setVisibility(View.GONE);
                            itemView.setBackground(null);
                            if (null == subOptions) {
                                nameText.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
                            }
                        }
                    }
                } else {
                    // Plain single choice never shows a tick and draws no selection state.
                    if (null != checkIcon) {
                        checkIcon.setVisibility(View.GONE);
                        itemView.setBackground(null);
                    }
                }
            } else {
                // Multiple choice draws a checked or unchecked circle depending on whether the
                // option's text is in selected.
                checkIcon.setVisibility(View.VISIBLE);
                if (selected.contains(options.get(position))) {
                    checkIcon.setImageResource(R.drawable.base_ic_circle_select_checked);
                } else {
                    checkIcon.setImageResource(R.drawable.base_ic_circle_select_uncheck);
                }
            }
        }

        @Override
        public void onClick(View v) {
            int position = getBindingAdapterPosition();
            // A row whose position is no longer known, for example while the adapter is updating,
            // ignores the tap.
            if (position == RecyclerView.NO_POSITION) return;
            String item = options.get(position);
            if (singleChoice) {
                // selectedIndex changes at once, and the delayed runnable reads it when it fires,
                // so it reports the latest tapped row.
                selectedIndex = position;
                if (confirmMode) {
                    // Redraws every row so the old highlight clears and the new one shows, then
                    // after 300 ms reports the index and closes.
                    adapter.notifyDataSetChanged();
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (itemListener != null) {
                                itemListener.onItemSelected(selectedIndex);
                            }
                            dismiss();
                        }
                    }, 300);
                } else {
                    // Without confirm mode nothing is redrawn; the index is reported and the
                    // dialog closed after 150 ms.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (itemListener != null) {
                                itemListener.onItemSelected(selectedIndex);
                            }
                            dismiss();
                        }
                    }, 150);
                }
            } else {
                // Tapping toggles the option's text in selected, removing one matching entry or
                // adding it at the end. The whole list is then redrawn, and confirm is enabled
                // only while something remains selected.
                if (selected.contains(item)) {
                    selected.remove(item);
                } else {
                    selected.add(item);
                }
                adapter.notifyDataSetChanged();
                confirmButton.setEnabled(selected.size() > 0);
            }
        }
    }
}
