/*
 * Shows a bottom dialog of actions for stored electronic dog data. It shows a province name and,
 * unless hidden, a row with the data size in MB. The row and the delete action report to the
 * listener, and every tap closes the dialog. All state comes from the constructor and is applied
 * once in initView.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;

public class UpdateElectronicDogDialog extends BaseBottomDialog implements View.OnClickListener {

    private TextView provinceView, sizeView, deleteView, cancelView;
    private Context context;
    private boolean hideSize;
    private OnUpdateActionListener listener;
    private EdogStatus status;

    public interface OnUpdateActionListener {
        void onSizeClick();

        void onDelete();
    }

    public UpdateElectronicDogDialog(Context context, boolean hideSize, EdogStatus status, OnUpdateActionListener listener) {
        super(context);
        this.context = context;
        this.hideSize = hideSize;
        this.status = status;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_update_electronic_dog_data;
    }

    @Override
    public void initView(Window window) {
        provinceView = window.findViewById(R.id.tv_province);
        sizeView = window.findViewById(R.id.tv_size);
        deleteView = window.findViewById(R.id.tv_delete);
        cancelView = window.findViewById(R.id.tv_cancel);

        deleteView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        sizeView.setOnClickListener(this);

        // hideSize removes the size row entirely, so it can't be tapped.
        if (!hideSize) {
            sizeView.setVisibility(View.VISIBLE);
        } else {
            sizeView.setVisibility(View.GONE);
        }


        // With a null status, the province and size rows keep their layout text.
        if (status != null) {
            int adcode = status.getAdcode();
            double size = status.getSize();
            // The numeric adcode is turned into a string for the name lookup.
            provinceView.setText(DashCamUtils.getEdogAdName(context, String.valueOf(adcode)));
            // Bytes are divided by 1048576 and formatted to one decimal place in the default
            // locale; e.g. 3145728 gives "(3.0)MB" after the label.
            sizeView.setText(context.getString(R.string.electronic_dog_update_data) + "(" + String.format("%.1f", size / (double) 1048576) + ")MB");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_delete) {
            if (listener != null) {
                listener.onDelete();
            }
        } else if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_size) {
            if (listener != null) {
                listener.onSizeClick();
            }
        }
        // Every tap ends here, so delete and size also close the dialog after the listener runs.
        dismiss();
    }


}
