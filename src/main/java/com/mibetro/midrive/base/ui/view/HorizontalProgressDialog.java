/*
 * Bottom dialog with a 0–100 horizontal progress bar, an optional message line, optional percent
 * text and a close button. Each setter stores its value in a field and also pushes it to the view
 * once the view exists, so setters work before and after initView. Closing by the button or the
 * back key goes to the close listener when one is set. Without a listener, the button cancels the
 * dialog and the back key gets default handling. Touching outside never cancels it.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.mibetro.midrive.base.R;

public class HorizontalProgressDialog extends BaseBottomDialog {

    private String message;
    private TextView messageView;
    private ProgressBar progressBar;
    private int progress;
    private OnCloseListener closeListener;
    private View closeButton;
    /**
     * Boxed, so null means the layout's own drawable and colour are kept. Both fields are set only
     * through setPercentColorAndDrawable.
     */
    private Integer progressDrawableRes;
    private Integer percentColorRes;
    private TextView percentView;
    private String percent;
    private View messageContainer;

    public HorizontalProgressDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_horizontal_progress;
    }

    @Override
    public void initView(Window window) {
        messageContainer = window.findViewById(R.id.message_container);
        messageView = window.findViewById(R.id.progress_message);
        percentView = window.findViewById(R.id.progress_percent);
        progressBar = window.findViewById(R.id.progress_bar);
        closeButton = window.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, this handler does not close the dialog; the listener must do
                // so.
                if (null != closeListener) {
                    closeListener.onClose();
                } else {
                    HorizontalProgressDialog.this.cancel();
                }
            }
        });
        
        // The whole container is hidden only when neither text was supplied; otherwise each
        // missing part is hidden on its own. Visibility is decided once, here: setMessage or
        // setPercent later fills in text but does not unhide a part hidden here.
        if (message != null || percent != null) {
            if (message != null) {
                messageView.setText(message);
            } else {
                messageView.setVisibility(View.GONE);
            }
            if (null != percentColorRes) {
                percentView.setTextColor(percentView.getResources().getColor(percentColorRes));
            }
            if (null != percent) {
                percentView.setText(percent);
            } else {
                percentView.setVisibility(View.GONE);
            }
        } else {
            messageContainer.setVisibility(View.GONE);
        }
        if (null != progressDrawableRes) {
            progressBar.setProgressDrawable(progressBar.getResources().getDrawable(progressDrawableRes));
        }
        // Values are treated as percent: setProgress(45) fills 45 of 100.
        progressBar.setMax(100);
        progressBar.setProgress(progress);
        setCanceledOnTouchOutside(false);
    }

    /**
     * INVISIBLE keeps the button's space in the layout. Before initView this does nothing, because
     * closeButton is still null.
     */
    public void hideCloseButton() {
        if (null != closeButton) {
            closeButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
        if (null != messageView) {
            messageView.setText(message);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (null != progressBar) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * percent is display text and progress is the bar value. They are set together, e.g. ("45%",
     * 45), but the code does not derive one from the other.
     */
    public void setPercent(String percent, int progress) {
        this.percent = percent;
        this.progress = progress;
        if (null != percentView) {
            percentView.setText(percent);
        }
        if (null != progressBar) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Stores both resources for initView and applies them right away if the views already exist.
     */
    public void setPercentColorAndDrawable(@ColorRes int colorRes, @DrawableRes int drawableRes) {
        this.percentColorRes = colorRes;
        this.progressDrawableRes = drawableRes;
        if (null != percentView) {
            percentView.setTextColor(percentView.getResources().getColor(colorRes));
        }
        if (null != progressBar) {
            progressBar.setProgressDrawable(progressBar.getResources().getDrawable(drawableRes));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when a close listener is set.
        if (KeyEvent.KEYCODE_BACK == keyCode && null != closeListener) {
            closeListener.onClose();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called in place of the default close for both the close button and the back key.
     */
    public interface OnCloseListener {
        void onClose();
    }
}
