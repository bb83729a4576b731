/*
 * Shows a queue of pages one at a time inside a single bottom dialog. Pages must be queued with
 * addPage before the window is built, because initView shows the first page, or closes the dialog
 * when the queue is empty. Each dismiss or cancel first tells the current page it is gone and
 * swaps in the next queued page. Only when no page is left does the dialog really close, and
 * dismissAll skips the rest of the queue.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;

import java.util.ArrayList;
import java.util.List;

public class FlowContainerDialog extends BaseBottomDialog {
    /**
     * A page builds its view each time it is shown and gets onDismiss when it is replaced or
     * closed. It may carry a listener that runs right after its view is added.
     */
    public interface Page {
        View createView(FlowContainerDialog dialog);

        void onDismiss();

        void setOnShowListener(DialogInterface.OnShowListener onShowListener);

        DialogInterface.OnShowListener getOnShowListener();
    }

    private LinearLayout contentContainer;
    private List<Page> pendingPages = new ArrayList<>();
    private Page currentPage;

    public FlowContainerDialog(Context context) {
        super(context);
    }

    public FlowContainerDialog(Context context, int theme) {
        super(context, theme);
    }

    public FlowContainerDialog(Context context, int theme, int width, int height) {
        super(context, theme, width, height);
    }

    public FlowContainerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public FlowContainerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, int width, int height) {
        super(context, cancelable, cancelListener, width, height);
    }

    private void showPage(Page page) {
        currentPage = page;
        // Clearing first keeps only one page's view in the container at a time.
        contentContainer.removeAllViews();
        contentContainer.addView(page.createView(this));
        if (page.getOnShowListener() != null) {
            page.getOnShowListener().onShow(this);
        }
    }

    // Dismisses the current page and shows the next queued one; returns false when no page is left.
    private boolean advance() {
        if (currentPage != null) {
            currentPage.onDismiss();
            currentPage = null;
        }
        if (!isQueueEmpty()) {
            // Removing from index 0 gives first-in, first-out order.
            Page page = pendingPages.remove(0);
            showPage(page);
            return true;
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_flow_container;
    }

    @Override
    public void cancel() {
        if (!advance()) {
            super.cancel();
        }
    }

    @Override
    public void dismiss() {
        if (!advance()) {
            super.dismiss();
        }
    }

    @Override
    public void initView(Window window) {
        contentContainer = (LinearLayout) window.findViewById(R.id.dialog_root);
        // With an empty queue, the dismiss call below finds no page to advance to and closes the
        // dialog.
        if (!advance()) {
            dismiss();
        }
    }

    public void addPage(Page page) {
        pendingPages.add(page);
    }

    /**
     * Notifies only the current page; queued pages are dropped without getting onDismiss.
     */
    public void dismissAll() {
        if (currentPage != null) {
            currentPage.onDismiss();
            currentPage = null;
        }
        pendingPages.clear();
        super.dismiss();
    }

    public boolean isQueueEmpty() {
        return pendingPages == null || pendingPages.size() <= 0;
    }
}
