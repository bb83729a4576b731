package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.DensityUtils;

/**
 * Message dialog shown at a fixed height: getDialogHeight in dp, or 0 to keep the height of its
 * content.
 */
public class BottomDialog extends MessageDialog {

    public BottomDialog(Context context) {
        super(context);
    }

    public int getDialogHeight() {
        return 0;
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (getDialogHeight() > 0 && window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getDialogHeight()));
        }
    }
}
