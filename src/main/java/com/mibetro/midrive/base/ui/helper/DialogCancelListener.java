/*
 * Wraps a dialog cancel listener so it is called at most once, and drops it when the dialog's
 * window detaches, after which the wrapper no longer holds it.
 */
package com.mibetro.midrive.base.ui.helper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.ViewTreeObserver;

public class DialogCancelListener implements DialogInterface.OnCancelListener{
    private OnCancelListener listener;

    private DialogCancelListener(OnCancelListener listener) {
        this.listener = listener;
    }

    /**
     * Returns an unattached wrapper; the detach clearing needs a separate attachTo call.
     */
    public static DialogCancelListener wrap(OnCancelListener listener) {
        return new DialogCancelListener(listener);
    }

    /**
     * Clears the wrapped listener once the dialog's window is detached,
     * so a cancel event delivered after that is ignored.
     */
    public void attachTo(Dialog dialog) {
        dialog.getWindow().getDecorView().getViewTreeObserver()
                .addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                    @Override
                    public void onWindowAttached() {

                    }

                    @Override
                    public void onWindowDetached() {
                        if (listener != null) {
                            listener = null;
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cleared after the first call, so a repeated cancel does nothing.
        if (listener != null) {
            listener.onCancel(dialog);
            listener = null;
        }
    }
}
