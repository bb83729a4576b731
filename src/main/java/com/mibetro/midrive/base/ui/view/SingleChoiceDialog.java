/*
 * A bottom dialog that lists text choices, one of them marked selected, and works in two modes. In
 * two-button mode, a tap moves the selection and redraws the list; the right button reports
 * selectedIndex to choiceListener before dismissing, and the left button just dismisses. In
 * single-button mode, a tap on a different row reports it to singleListener and dismisses at once,
 * and the lone button only dismisses. initView reads the fields that the setters fill, so title,
 * description, items and mode must be set before it builds the window.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.R;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceDialog extends BaseBottomDialog {

    private RecyclerView recyclerView;
    /**
     * Shared list: the adapter keeps this same list, so setItems changes what it shows.
     */
    private List<ChoiceItem> items = new ArrayList<>();
    private CharSequence desc;
    private String title;
    /**
     * The position last chosen; taps on this position are ignored in both modes.
     */
    private int selectedIndex;

    ChoiceAdapter adapter;
    private View leftButton;
    private View rightButton;
    private OnChoiceSelectedListener choiceListener;
    boolean singleButtonMode;
    private OnChoiceSelectedListener singleListener;

    /**
     * 0 means no custom colour; only positive values are applied to the single button.
     */
    private int buttonColorRes;

    public SingleChoiceDialog(Context context) {
        super(context);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new ChoiceAdapter(items);
        recyclerView.setAdapter(adapter);

    }

    private void onSingleButtonClick(View view) {
        dismiss();
    }

    private void onLeftClick(View view) {
        dismiss();
    }

    private void onRightClick(View view) {
        if (choiceListener != null) {
            choiceListener.onChoiceSelected(selectedIndex);
        }
        dismiss();
    }

    @Override
    public void initView(Window window) {
        // An empty or null title hides the title view; the description below follows the same
        // rule.
        if (TextUtils.isEmpty(title)) {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) window.findViewById(R.id.title);
            textView.setText(title);
        }
        if (TextUtils.isEmpty(desc)) {
            window.findViewById(R.id.desc).setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) window.findViewById(R.id.desc);
            textView.setText(desc);
        }
        recyclerView = (RecyclerView) window.findViewById(R.id.recyclerView);
        // Must come after the findViewById above, because setupRecyclerView uses recyclerView.
        setupRecyclerView();
        leftButton = window.findViewById(R.id.btn_left);
        rightButton = window.findViewById(R.id.btn_right);
        Button singleButton = (Button) window.findViewById(R.id.dialog_list_btn_single);
        // Single-button mode hides the two-button container. Otherwise the single button is hidden
        // and the pair gets the click handlers.
        if (singleButtonMode) {
            window.findViewById(R.id.btn_container).setVisibility(View.GONE);
            if (buttonColorRes > 0) {
                singleButton.setTextColor(getContext().getResources().getColor(buttonColorRes));
            }
            singleButton.setOnClickListener(view -> onSingleButtonClick(view));

        } else {
            singleButton.setVisibility(View.GONE);
            leftButton.setOnClickListener(view -> onLeftClick(view));
            rightButton.setOnClickListener(view -> onRightClick(view));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.base_dialog_list_single_choose;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public static class ChoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;
        CheckBox checkBox;
        private OnItemClickListener listener;

        public ChoiceViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            textView = (TextView) itemView.findViewById(R.id.txt);
            checkBox = (CheckBox) itemView.findViewById(R.id.check);
            itemView.setOnClickListener(this);
        }

        public void bind(ChoiceItem item) {
            textView.setText(item.text);
            // Selection is shown by the check drawable and the text colour; an unselected row
            // clears the drawable.
            if (item.selected) {
                checkBox.setButtonDrawable(R.drawable.base_ic_checked);
                textView.setTextColor(Color.parseColor("#12C6CE"));
            } else {
                checkBox.setButtonDrawable(null);
                textView.setTextColor(Color.parseColor("#333333"));
            }
        }

        @Override
        public void onClick(View v) {
            if (this.listener != null) {
                // Reports the holder's current adapter position to the adapter's listener.
                this.listener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Rebuilds the shared list and marks only the row equal to selectedIndex; an index out of
     * range, such as -1, leaves every row unselected. The adapter is not notified here.
     */
    public void setItems(List<String> txts, int selectedIndex) {
        if (!items.isEmpty()) {
            items.clear();
        }

        for (int i = 0; i < txts.size(); i++) {
            ChoiceItem item = new ChoiceItem();
            item.text = txts.get(i);
            item.selected = i == selectedIndex;
            items.add(item);
        }
        this.selectedIndex = selectedIndex;
    }

    public void setDesc(String s) {
        desc = s;
    }

    public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceViewHolder> {
        private List<ChoiceItem> items;

        public ChoiceAdapter(List<ChoiceItem> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(ChoiceViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChoiceViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_single_choose, parent, false), new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Tapping the already-selected row does nothing, so in single-button mode it
                    // neither reports nor dismisses.
                    if (selectedIndex == position) {
                        return;
                    }
                    if (singleButtonMode) {
                        // singleButtonMode becomes true only through the two single-button
                        // setters, and each of them also sets singleListener.
                        singleListener.onChoiceSelected(position);
                        SingleChoiceDialog.this.dismiss();
                    } else {
                        selectedIndex = position;
                        // Rewrites every row's flag so that exactly one is selected, then rebinds
                        // all rows.
                        for (int i = 0; i < items.size(); i++) {
                            items.get(i).selected = i == selectedIndex;
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the dialog's list, which is the same list the constructor received.
            return SingleChoiceDialog.this.items == null ? 0 : SingleChoiceDialog.this.items.size();
        }
    }

    public static class ChoiceItem {
        String text;
        boolean selected;
    }

    public interface OnChoiceSelectedListener {
        void onChoiceSelected(int positin);
    }

    /**
     * All three listener setters switch the mode, so the last one called decides it.
     */
    public void setSelectListener(OnChoiceSelectedListener listener) {
        singleButtonMode = false;
        this.choiceListener = listener;
    }

    public void setSingleButtonWithColor(@ColorRes int colorRes, OnChoiceSelectedListener listener) {
        singleButtonMode = true;
        buttonColorRes = colorRes;
        singleListener = listener;

    }

    public void setSingleButtonListener(OnChoiceSelectedListener listener) {
        singleButtonMode = true;
        singleListener = listener;

    }

    public void setTitleText(String s) {
        title = s;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
