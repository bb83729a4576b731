/*
 * Offers share targets and actions (link, download, report, delete) in a bottom dialog with a
 * cancel button, and routes each tap to the matching caller-supplied listener before closing. The
 * five share targets all go through one OnShareClickListener and are told apart by a fixed integer
 * code. The four actions each have their own View.OnClickListener. The title, delete visibility
 * and simple mode are read while the view is built, so they must be set before the dialog is
 * shown. Simple mode hides the divider and the bottom content area.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;

public class ShareActionDialog extends BaseBottomDialog implements View.OnClickListener {
    /**
     * The one-argument constructor passes false; setupViews reads this value to decide the divider
     * and bottom-area visibility.
     */
    private Boolean simpleMode;
    private View wxButton;
    private View wxLineView;
    private View wbButton;
    private View qqButton;
    private View qqZoneButton;
    private View linkButton;
    private View downloadButton;
    private View reportButton;
    private View deleteButton;
    private View dividerView;
    private View bottomContentView;
    private String titleText;
    private OnShareClickListener shareListener;
    private View.OnClickListener linkListener;
    private View.OnClickListener downloadListener;
    private View.OnClickListener reportListener;
    private View.OnClickListener deleteListener;
    private boolean showDelete;

    public ShareActionDialog(Context context) {
        this(context, false);
    }

    public ShareActionDialog(Context context, Boolean simpleMode) {
        super(context);
        this.simpleMode = simpleMode;
    }

    @Override
    public int getLayoutId() {
        return R.layout.feed_dialog_action;
    }

    @Override
    public void initView(Window window) {
        if (!TextUtils.isEmpty(titleText)) {
            TextView titleView = window.findViewById(R.id.title);
            titleView.setText(titleText);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }
        // Called after the title is handled. It looks views up through the dialog itself, so it
        // depends on the content view already existing.
        setupViews();

        Button button = window.findViewById(R.id.btn_single);
        button.setText(com.mibetro.midrive.base.R.string.cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setupViews() {
        wxButton = findViewById(R.id.wx);
        wxLineView = findViewById(R.id.wx_line);
        wbButton = findViewById(R.id.wb);
        qqButton = findViewById(R.id.qq);
        qqZoneButton = findViewById(R.id.qq_zone);
        linkButton = findViewById(R.id.link);
        downloadButton = findViewById(R.id.download);
        reportButton = findViewById(R.id.report);
        deleteButton = findViewById(R.id.delete);
        dividerView = findViewById(R.id.divider);
        bottomContentView = findViewById(R.id.bottom_content);
        wxButton.setOnClickListener(this);
        wxLineView.setOnClickListener(this);
        wbButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        qqZoneButton.setOnClickListener(this);
        linkButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // The delete button stays hidden unless setShowDelete(true) was called before the views
        // were set up.
        deleteButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        dividerView.setVisibility(simpleMode ? View.GONE : View.VISIBLE);
        bottomContentView.setVisibility(simpleMode ? View.GONE : View.VISIBLE);
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public void setDeleteListener(View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setDownloadListener(View.OnClickListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setLinkListener(View.OnClickListener linkListener) {
        this.linkListener = linkListener;
    }

    public void setReportListener(View.OnClickListener reportListener) {
        this.reportListener = reportListener;
    }

    public void setShareListener(OnShareClickListener selectListener) {
        this.shareListener = selectListener;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    @Override
    public void onClick(View v) {
        // A tap that ClickGuard reports as too rapid returns before any listener runs and also
        // skips dismiss, so the dialog stays open.
        if (ClickGuard.isRapidClick()) return;
        // Each share target passes its own fixed code: wx 2, wx_line 1, wb 3, qq 5, qq_zone 4. The
        // listener has to interpret these same numbers.
        if (v.getId() == R.id.wx) {
            if (shareListener != null) {
                shareListener.onItemClick(v, 2);
            }
        } else if (v.getId() == R.id.wx_line) {
            if (shareListener != null) {
                shareListener.onItemClick(v, 1);
            }
        } else if (v.getId() == R.id.wb) {
            if (shareListener != null) {
                shareListener.onItemClick(v, 3);
            }
        } else if (v.getId() == R.id.qq) {
            if (shareListener != null) {
                shareListener.onItemClick(v, 5);
            }
        } else if (v.getId() == R.id.qq_zone) {
            if (shareListener != null) {
                shareListener.onItemClick(v, 4);
            }
        } else if (v.getId() == R.id.link) {
            if (linkListener != null) {
                linkListener.onClick(v);
            }
        } else if (v.getId() == R.id.download) {
            if (downloadListener != null) {
                downloadListener.onClick(v);
            }
        } else if (v.getId() == R.id.report) {
            if (reportListener != null) {
                reportListener.onClick(v);
            }
        } else if (v.getId() == R.id.delete) {
            if (deleteListener != null) {
                deleteListener.onClick(v);
            }
        }
        // Any tap that gets past the guard closes the dialog, even when the matching listener is
        // null.
        dismiss();
    }

    public interface OnShareClickListener {
        /**
         * shareType is one of the codes 1 to 5 assigned in onClick.
         */
        void onItemClick(View view, int shareType);
    }
}
