/*
 * Shows a fixed two-row settings list for the memory card, with a status row and a format row, and
 * routes taps to an SdCardActionListener. The kind of row follows only from its adapter position:
 * 0 is status and 1 is format. The same mapping is used both when binding the text and when
 * handling clicks.
 */
package com.mibetro.dashcam.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.ClickGuard;

public class SdCardAdapter extends RecyclerView.Adapter<SdCardAdapter.SdCardViewHolder> {

    /**
     * Always two rows, matching POSITION_STATUS and POSITION_FORMAT in the holder. Adding a row
     * needs a new constant plus new cases in both switches.
     */
    private static final int ITEM_COUNT = 2;

    private SdCardActionListener listener;

    public SdCardAdapter(SdCardActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SdCardViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public SdCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder gets the same listener the adapter was built with.
        return new SdCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_old, parent, false), listener);
    }

    @Override
    public int getItemCount() {
        return ITEM_COUNT;
    }



    protected class SdCardViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {

        private static final int POSITION_STATUS = 0;
        private static final int POSITION_FORMAT = 1;

        TextView title;
        TextView value;
        View arrow;
        View divider;

        private SdCardActionListener listener;

        public SdCardViewHolder(View view, SdCardActionListener listener) {
            super(view);
            title = (TextView) view.findViewById(R.id.name);
            value = (TextView) view.findViewById(R.id.value);
            arrow = view.findViewById(R.id.list_arrow);
            divider = view.findViewById(R.id.divide);

            this.listener = listener;
        }

        public void bindView(int position) {
            switch (position) {
                case POSITION_STATUS:
                    title.setText(R.string.dc_sd_status);
                    // Clears any value text left over from a recycled row, so these rows show only
                    // their title.
                    value.setText("");
                    itemView.setOnClickListener(this);
                    // The divider is shown under the status row only, so the last row has none.
                    divider.setVisibility(View.VISIBLE);
                    break;
                case POSITION_FORMAT:
                    title.setText(R.string.dc_sd_format);
                    value.setText("");
                    itemView.setOnClickListener(this);
                    divider.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Taps that ClickGuard reports as coming too quickly after an earlier one are ignored.
            if (ClickGuard.isRapidClick()) {
                return;
            }

            // The position is read at click time. While the row is detached or waiting for layout
            // it is RecyclerView.NO_POSITION (-1), which matches no case, so such a click does
            // nothing.
            int position = getAdapterPosition();
            switch (position) {
                case POSITION_STATUS: {
                    if (this.listener != null) {
                        this.listener.onStatusClick();
                    }
                }
                break;
                case POSITION_FORMAT: {
                    if (this.listener != null) {
                        this.listener.format();
                    }
                }
                break;
            }
        }
    }


    public interface SdCardActionListener {

        void onStatusClick();

        void format();

    }
}
