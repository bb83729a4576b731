/*
 * A bottom dialog that shows a title and either a message or a single-choice list of strings, and
 * reports the chosen index to a listener. Callers configure it with chained setters. initView then
 * inflates the layout and calls setupListeners, which copies title, message and items into the
 * views, so message and items must be set before initView runs. The selection is kept in
 * selectedIndex on the dialog; tapping a row updates it and rebinds every row to move the
 * highlight. With closeOnSelect, a tap reports the index and then dismisses; otherwise the confirm
 * button reports the current index.
 */
package com.mibetro.powerstation.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.ui.view.BaseBottomDialog;
import com.mibetro.powerstation.R;

import java.util.List;

public class ListDialog extends BaseBottomDialog {

    private TextView titleView;
    private TextView contentView;
    private RecyclerView listView;
    private TextView confirmView;
    private TextView cancelView;

    String title;
    String message;
    List<String> items;
    private OptionAdapter optionAdapter;

    private OnItemSelectedListener itemListener;
    private OnCancelClickListener cancelListener;

    /**
     * Starts at 0, so the first row is highlighted before any tap, and pressing confirm without
     * tapping reports 0.
     */
    private int selectedIndex;
    /**
     * When non-empty, this text replaces the label of row 0 only.
     */
    private String selectedText;
    /**
     * A String.format pattern applied to each item. For example, "%s W" turns the item "300" into
     * "300 W".
     */
    private String format;

    private LayoutInflater inflater;
    /**
     * Read when initView runs, to hide the confirm button, and again at each row tap.
     */
    private boolean closeOnSelect = false;


    public ListDialog(Context context) {
        super(context);
    }

    public ListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ListDialog(Context context, int themeResId, int initWidth, int initHeight) {
        super(context, themeResId, initWidth, initHeight);
    }

    public ListDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ps_dialog;
    }

    @Override
    public void initView(Window dialogWindow) {
        inflater = LayoutInflater.from(getContext());

        setContentView(getLayoutId());

        titleView = findViewById(R.id.ps_dialog_title);
        contentView = findViewById(R.id.ps_dialog_content);
        listView = findViewById(R.id.ps_dialog_rv);

        listView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        confirmView = findViewById(R.id.ps_dialog_confirm);
        cancelView = findViewById(R.id.ps_dialog_cancel);

        setupListeners();

        // The confirm button is hidden only here. Setting closeOnSelect after initView leaves
        // confirm visible, although row taps still close the dialog.
        if (closeOnSelect) {
            confirmView.setVisibility(View.GONE);
        }
    }

    void setupListeners() {
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the index without dismissing; the listener must close the dialog itself
                // if it should close.
                if (itemListener != null) {
                    itemListener.onItemSelected(selectedIndex);
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancel listener replaces the default dismiss.
                if (cancelListener != null) {
                    cancelListener.onCancelClick();
                } else {
                    dismiss();
                }
            }
        });

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // A message hides the list, but non-empty items below make it visible again, so when both
        // are set, both show.
        if (!TextUtils.isEmpty(message)) {
            contentView.setText(message);
            listView.setVisibility(View.GONE);
        }

        // The adapter is created only for a non-empty list. With a null or empty list it stays
        // null, and setSelectedText and setSelectedIndex then skip the refresh.
        if (items != null && !items.isEmpty()) {
            listView.setVisibility(View.VISIBLE);

            optionAdapter = new OptionAdapter(items);
            listView.setAdapter(optionAdapter);
        }
    }

    public ListDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ListDialog setSelectedText(String selectedText) {
        this.selectedText = selectedText;

        if (optionAdapter != null) {
            // Only row 0 can show selectedText, so only that row is rebound.
            optionAdapter.notifyItemChanged(0);
        }
        return this;
    }

    public ListDialog setCloseOnSelect(boolean closeOnSelect) {
        this.closeOnSelect = closeOnSelect;

        return this;
    }

    public ListDialog setFormat(String format) {
        this.format = format;
        return this;
    }

    public ListDialog setItems(List<String> items) {
        this.items = items;
        return this;
    }

    public ListDialog setCancelListener(OnCancelClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public ListDialog setItemListener(OnItemSelectedListener itemListener) {
        this.itemListener = itemListener;
        return this;
    }

    public ListDialog setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        if (optionAdapter != null) {
            // The whole list is rebound because the highlight moves between two rows whose
            // positions are not tracked here.
            optionAdapter.notifyDataSetChanged();
        }
        return this;
    }

    public ListDialog setTitle(String title) {
        this.title = title;

        if (titleView != null) {
            titleView.setText(title);
        }

        return this;
    }

    public interface OnCancelClickListener {
        void onCancelClick();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);

    }

    class OptionAdapter extends RecyclerView.Adapter<OptionViewHolder> {

        /**
         * Holds the same list object that was passed to setItems.
         */
        List<String> items;

        public OptionAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ps_dialog_item, parent, false);
            return new OptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            holder.bindItem(items.get(position), position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    class OptionViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private ImageView selectedIcon;

        public OptionViewHolder(@NonNull View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.ps_dialog_tv_item);
            selectedIcon = itemView.findViewById(R.id.ps_dialog_image_selected);

            itemView.findViewById(R.id.ps_dialog_cl_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag that bindItem stored, not from the adapter
                    // position.
                    selectedIndex = (Integer) textView.getTag();
                    optionAdapter.notifyDataSetChanged();

                    if (closeOnSelect) {
                        // The report and dismiss run 100 ms later on the main looper. The index
                        // passed to the listener is the value of selectedIndex when the runnable
                        // runs.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (itemListener != null) {
                                    itemListener.onItemSelected(selectedIndex);
                                }
                                dismiss();
                            }
                        }, 100);
                    }

                }
            });
        }

        /**
         * itemView is the item's string. The selected row gets the accent colour and the check
         * icon, and every other row gets the normal colour with the icon hidden. The label is
         * chosen in this order: selectedText for row 0, then the formatted item, then the raw
         * item.
         */
        public void bindItem(String itemView, int position) {

            if (selectedIndex == position) {
                textView.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.ps_accent, null));
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                textView.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.ps_text_color_333, null));
                selectedIcon.setVisibility(View.GONE);
            }

            // The click handler in the constructor reads this tag to learn which row was tapped.
            textView.setTag(position);

            if (!TextUtils.isEmpty(selectedText) && position == 0) {
                textView.setText(selectedText);
            } else {
                if (!TextUtils.isEmpty(format)) {
                    textView.setText(
                            String.format(format, itemView)
                    );
                } else {
                    textView.setText(itemView);
                }
            }
        }
    }
}
