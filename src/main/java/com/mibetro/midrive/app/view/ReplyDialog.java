/*
 * Collects reply text in a bottom dialog, keeping the submit control enabled only while the text
 * contains something other than whitespace. The hint, initial text and listeners are plain fields
 * that initView reads, so setHint and setInitialText take effect only if called before the view is
 * built. Submitting calls the caller's listener, which can read the text through getText, then
 * hides the keyboard and dismisses.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;

public class ReplyDialog extends BaseBottomDialog {

    private String initialText;
    private String hint;
    private EditText editText;
    private TextView submitView;
    private View.OnClickListener submitListener;
    private OnTextChangedListener textListener;

    public ReplyDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.feed_dialog_reply;
    }

    @Override
    public void dismiss() {
        // Overriding dismiss means every path that closes the dialog, submit included, hides the
        // keyboard for the edit field first.
        hideKeyboard(editText);
        super.dismiss();
    }

    @Override
    public void initView(Window window) {
        editText = window.findViewById(R.id.edit);
        submitView = window.findViewById(R.id.seed);

        if (!TextUtils.isEmpty(hint)) {
            // The hint value is inserted into a format string rather than shown as it is.
            editText.setHint(getContext().getString(R.string.feed_reply_hint, hint));
        }
        if (!TextUtils.isEmpty(initialText)) {
            editText.setText(initialText);
            // Moves the cursor to the end of the prefilled text. Enabled is set directly because
            // the watcher is attached only afterwards and so never sees this setText.
            editText.setSelection(initialText.length());
            submitView.setEnabled(true);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input such as "   " trims to length 0 and disables submit. The
                // text listener still receives the untrimmed text on every change.
                submitView.setEnabled(s.toString().trim().length() != 0);
                if (textListener != null) {
                    textListener.onTextChanged2(s.toString());
                 }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it can still call getText on the live edit
                // field.
                if (submitListener != null) {
                    submitListener.onClick(v);
                }
                hideKeyboard(editText);
                dismiss();
            }
        });
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                showKeyboard(editText);
            }
        }, 50);
    }

    /**
     * Depends on initView having run, because editText is assigned there.
     */
    public String getText() {
        return editText.getText().toString();
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setSubmitListener(View.OnClickListener submitListener) {
        this.submitListener = submitListener;
    }

    public void setInitialText(String text) {
        this.initialText = text;
    }

    public void setTextListener(OnTextChangedListener textListener) {
        this.textListener = textListener;
    }

    public interface OnTextChangedListener{
        void onTextChanged2(String text);
    }
}
