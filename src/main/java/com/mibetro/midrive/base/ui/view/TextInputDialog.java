/*
 * Shows a bottom dialog with a single text field and returns the trimmed text through
 * TextInputListener when confirmed. The setters store options that initView applies when it builds
 * the view. A TextWatcher rebuilds the text on every edit: it drops characters the allow flags
 * reject, cuts insertions at maxLength and optionally upper-cases the result. updateConfirmState
 * then enables confirm only when the trimmed text meets minLength. Dismissing hides the keyboard
 * first.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.R;

public class TextInputDialog extends BaseBottomDialog implements View.OnClickListener {

    public interface TextInputListener {
        void onTextInput(String text);
    }

    private String title;
    private String initialText;
    private String hint;
    private String tipsText;
    private EditText editText;
    private TextView tipsView;
    private ImageView clearButton;
    /**
     * -1 means unset, and initView then uses plain text.
     */
    private int inputType = -1;
    private TextInputListener listener;
    /**
     * Trimmed text shorter than this disables confirm unless alwaysEnabled is set. setMinLength
     * ignores values of 0 or less.
     */
    private int minLength = 1;
    private boolean alwaysEnabled = false;
    private Button confirmButton;
    private String confirmText;
    /**
     * With none of these set, any character is accepted. Once any is set, only ASCII letters and
     * digits can pass.
     */
    private boolean allowAll, allowLetters, allowNumbers;
    /**
     * 0 or less means no length limit.
     */
    private int maxLength;
    private boolean upperCase;

    public TextInputDialog(Context context) {
        super(context);
    }

    /**
     * Only ASCII letters and digits qualify, so non-ASCII letters are rejected even with allowAll.
     */
    private boolean isAcceptedChar(char c) {
        if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
            return allowAll || allowLetters;
        } else if ('0' <= c && c <= '9') {
            return allowAll || allowNumbers;
        }
        // Accept only alphanumeric characters
        return false;
    }

    public void setUpperCase() {
        this.upperCase = true;
    }

    public void setAlwaysEnabled(boolean alwaysEnabled) {
        this.alwaysEnabled = alwaysEnabled;
    }

    public void setListener(TextInputListener listener) {
        this.listener = listener;
    }

    public void setAllowNumbers() {
        this.allowNumbers = true;
    }

    public boolean acceptsChar(char c) {
        if (hasCharFilter()) {
            return isAcceptedChar(c);
        }
        return true;
    }

    private boolean hasCharFilter() {
        return allowAll || allowLetters || allowNumbers;
    }

    /**
     * Driven by focus changes. updateConfirmState also sets the clear button's visibility, so
     * whichever runs last decides it.
     */
    private void updateClearVisibility(View v, boolean show) {
        clearButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setAllowLetters() {
        this.allowLetters = true;
    }

    public void setAllowAll() {
        this.allowAll = true;
    }

    public void setTipsText(String tipsText) {
        this.tipsText = tipsText;
    }

    public void setMinLength(int minLength) {
        if (minLength > 0) {
            this.minLength = minLength;
        }
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_field_edit;
    }

    @Override
    public void dismiss() {
        hideKeyboard(editText);
        super.dismiss();
    }

    @Override
    public void initView(Window view) {
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(R.id.title)).setText(title);
        } else {
            view.findViewById(R.id.title).setVisibility(View.GONE);
        }
        editText = view.findViewById(R.id.edit);
        clearButton = view.findViewById(R.id.edit_clear);
        clearButton.setOnClickListener(this);
        tipsView = view.findViewById(R.id.tips);
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
        if (!TextUtils.isEmpty(tipsText)) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(tipsText);
        }
        // An unset type and an explicit TYPE_CLASS_TEXT both end up as TYPE_CLASS_TEXT.
        if (inputType >= 0 && inputType != InputType.TYPE_CLASS_TEXT) {
            editText.setInputType(inputType);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // The initial text is set before the TextWatcher is attached. It is therefore truncated to
        // maxLength here but not filtered or upper-cased. Example: maxLength 4 and ABCDEF gives
        // ABCD with the cursor at the end.
        if (!TextUtils.isEmpty(initialText)) {
            if (maxLength > 0) {
                if (initialText.length() > maxLength) {
                    initialText = initialText.substring(0, maxLength);
                }
            }
            editText.setText(initialText);
            editText.setSelection(initialText.length());
        }
        // Numbers-only filtering switches to the numeric input type. Because it runs after the
        // input type is set, it overrides any custom type.
        if (allowNumbers && !allowAll && !allowLetters) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        Button leftButton = view.findViewById(R.id.btn_left);
        leftButton.setText(R.string.cancel);
        leftButton.setOnClickListener(this);
        confirmButton = view.findViewById(R.id.btn_right);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        } else {
            confirmButton.setText(R.string.confirm);
        }
        confirmButton.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            private String previous;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshot of the text before the edit. onTextChanged rebuilds the text from it
                // rather than from the edited text.
                previous = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // newLength is the length of the untouched text: the old length minus the replaced
                // characters.
                int newLength = (previous == null ? 0 : previous.length()) - before;
                StringBuilder filteredStringBuilder = new StringBuilder();
                if (start > 0) {
                    filteredStringBuilder.append(previous.substring(0, start));
                }
                // newCursor ends just after the last accepted character, or at start when nothing
                // inserted is accepted.
                int newCursor = -1, len = 0;
                // Example: with maxLength 5 and text abc, pasting 12345 at the end (start 3,
                // before 0, count 5) keeps 1 and 2. Then 3+2 is not below 5 and the loop stops,
                // giving abc12 with the cursor at 5.
                for (int i = 0; i < count; i++) {
                    // Keep inserted characters only while below the maximum length
                    if (maxLength <= 0 || newLength + len < maxLength) {
                        char c = s.charAt(start + i);
                        if (acceptsChar(c)) {
                            filteredStringBuilder.append(c);
                            len++;
                            newCursor = start + len;
                        } else {
                            if (newCursor < 0) {
                                newCursor = start;
                            }
                        }
                    } else {
                        if (newCursor < 0) {
                            newCursor = start;
                        }
                        break;
                    }
                }
                // The text after the replaced range is kept as it was.
                if (previous != null && start + before < previous.length()) {
                    filteredStringBuilder.append(previous.substring(start + before));
                }
                String newStr;
                if (upperCase) {
                    newStr = filteredStringBuilder.toString().toUpperCase();
                } else {
                    newStr = filteredStringBuilder.toString();
                }
                // setText runs this watcher again, but the second pass produces the same string,
                // so this equality check stops the recursion.
                if (!newStr.equals(s.toString())) {
                    editText.setText(newStr);
                    // When newCursor is 0, meaning nothing was kept at the start of the field, the
                    // selection is left as setText placed it.
                    if (newCursor > 0) {
                        editText.setSelection(newCursor);
                    }
                }
                updateConfirmState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnFocusChangeListener(this::updateClearVisibility);

        showKeyboard(editText);
    }

    /**
     * Applies the same character filter and upper-casing to a whole string, without the maxLength
     * cut. Null or empty input returns an empty string.
     */
    public String filterText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder filteredStringBuilder = new StringBuilder();
        if (hasCharFilter()) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (isAcceptedChar(c)) {
                    filteredStringBuilder.append(c);
                }
            }
        } else {
            filteredStringBuilder.append(text);
        }
        String newStr;
        if (upperCase) {
            newStr = filteredStringBuilder.toString().toUpperCase();
        } else {
            newStr = filteredStringBuilder.toString();
        }
        return newStr;
    }

    public void updateConfirmState() {
        // Example: with minLength 1, text made only of spaces trims to length 0, so confirm is
        // disabled and the clear button hidden.
        if (alwaysEnabled || editText.getText().toString().trim().length() >= minLength) {
            confirmButton.setEnabled(true);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setEnabled(false);
            clearButton.setVisibility(View.GONE);
        }
    }

    public void setInitialText(String initialText) {
        this.initialText = initialText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Writes the same field as setTipsText.
     */
    public void setTips(String text) {
        this.tipsText = text;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.edit_clear) {
            // Clearing goes through the TextWatcher like any other edit. The explicit update then
            // disables confirm unless alwaysEnabled is set, since minLength is at least 1.
            editText.setText(null);
            updateConfirmState();
            return;
        }

        if (id == R.id.btn_right || id == R.id.btn_left) {
            // Both buttons dismiss, which hides the keyboard. Only confirm then reports the
            // trimmed text, read after dismissal.
            dismiss();
            if (id == R.id.btn_right) {
                if (this.listener != null) {
                    listener.onTextInput(editText.getText().toString().trim());
                }
            }
        }
    }
}
