/*
 * Lets the user pick one reason from a list of titles in a bottom dialog. It marks the picked row,
 * then after 300 ms reports the row's position and closes. The adapter holds the same list object
 * as the dialog, so the checked flags set on a tap are what rows draw on the next bind. A single
 * pendingSelection Runnable ties together the tap, the delayed callback and cancellation. While it
 * is set, further taps are ignored, and the cancel button removes it so no report fires after the
 * user backs out. Titles must be supplied before the list is shown.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;

import java.util.ArrayList;
import java.util.List;

public class ReportDialog extends BaseBottomDialog {

    /**
     * Final and shared by reference with ReportAdapter; setItems appends to it.
     */
    private final List<ReportItem> items = new ArrayList<>();
    private ReportAdapter reportAdapter;
    private RecyclerView recyclerView;
    private View cancelButton;
    private String titleText;
    private OnReportSelectListener selectListener;
    /**
     * Non-null only between a tap and the moment its delayed callback either runs or is cancelled.
     */
    private Runnable pendingSelection;

    public ReportDialog(Context context) {
        super(context);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        reportAdapter = new ReportAdapter(items);
        recyclerView.setAdapter(reportAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.feed_dialog_report;
    }

    @Override
    public void initView(Window window) {
        if (!TextUtils.isEmpty(titleText)) {
            TextView titleView = window.findViewById(R.id.title);
            titleView.setText(titleText);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }
        recyclerView = window.findViewById(R.id.recyclerView);

        setupRecyclerView();

        cancelButton = window.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the posted callback stops onItemSelected from firing after the user has
                // cancelled.
                if (pendingSelection != null) {
                    recyclerView.removeCallbacks(pendingSelection);
                    pendingSelection = null;
                }
                dismiss();
            }
        });
    }

    public void setItems(List<String> titles) {
        // Each call appends new unchecked items, so calling it twice with ["A", "B"] gives four
        // rows. The adapter is not notified here.
        for (int index = 0; index < titles.size(); index++) {
            ReportItem publishType = new ReportItem();
            publishType.title = titles.get(index);
            publishType.checked = false;
            this.items.add(publishType);
        }
    }

    public void setSelectListener(OnReportSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public static class ReportItem {
        String title;
        boolean checked;
    }

    private class ReportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;
        CheckBox checkBox;

        public ReportViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.txt);
            checkBox = itemView.findViewById(R.id.check);
            itemView.setOnClickListener(this);
        }

        public void bind(ReportItem item) {
            textView.setText(item.title);
            // A checked row gets the lightseagreen colour and the tick drawable. An unchecked row
            // gets the primary text colour and no button drawable at all, so its box does not
            // show.
            textView.setTextColor(item.checked ? (ContextCompat.getColor(getContext(), com.mibetro.midrive.base.R.color.lightseagreen)) : (ContextCompat.getColor(getContext(), R.color.textColorPrimary)));
            checkBox.setButtonDrawable(item.checked ? ContextCompat.getDrawable(getContext(), com.mibetro.midrive.base.R.drawable.base_ic_checked) : null);
        }

        @Override
        public void onClick(View v) {
            // While no listener is set, a tap does nothing, not even marking the row.
            if (selectListener != null) {
                final int position = getBindingAdapterPosition();
                // A negative position means the holder is no longer bound to the adapter. A
                // non-null pendingSelection means a pick is already under way, so a second tap
                // within the 300 ms cannot change or repeat the result.
                if (position < 0 || pendingSelection != null) {
                    return;
                }
                for (int index = 0; index < items.size(); index++) {
                    // Exactly one item ends up checked. Tapping row 2 of four sets the flags to
                    // false, false, true, false.
                    items.get(index).checked = (index == position);
                }
                reportAdapter.notifyDataSetChanged();
                // Short delay so the checked state is visible before the dialog closes
                pendingSelection = new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first, so from this point on the cancel button has nothing left
                        // to remove.
                        pendingSelection = null;
                        selectListener.onItemSelected(position);
                        dismiss();
                    }
                };
                recyclerView.postDelayed(pendingSelection, 300);
            }
        }
    }

    public class ReportAdapter extends RecyclerView.Adapter<ReportViewHolder> {

        private final List<ReportItem> items;

        public ReportAdapter(List<ReportItem> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(ReportViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @NonNull
        @Override
        public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_report, parent, false);
            return new ReportViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Counts the dialog's list, which is the same object as this adapter's items, so both
            // give the same size.
            return ReportDialog.this.items == null ? 0 : ReportDialog.this.items.size();
        }
    }

    public interface OnReportSelectListener {
        void onItemSelected(int position);
    }
}
