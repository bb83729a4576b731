/*
 * Lists the feedback categories, each pairing a numeric code with a label string resource.
 * fromCode turns a code back into its constant, and getLabel looks up the label text through a
 * Context.
 */
package com.mibetro.midrive.app.mine.feedback;

import android.content.Context;

import com.mibetro.midrive.app.R;

public enum FeedbackType {

    USE_SUGGESTION(0, R.string.feedback_use_suggestion),
    DEVICE_TROUBLE(1, R.string.feedback_device_trouble),
    APP_TROUBLE(2, R.string.feedback_app_trouble),
    EDOG_TROUBLE(4, R.string.feedback_edog_trouble);
    private final int code;
    private final int labelRes;

    FeedbackType(final int code, int labelRes) {
        this.code = code;
        this.labelRes = labelRes;
    }

    /**
     * Scans the values in order. It returns null for any code that is not listed, such as 3, so
     * callers must check for null.
     */
    public static FeedbackType fromCode(int code) {
        for (FeedbackType type : FeedbackType.values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getLabel(Context context){
        return context.getString(this.labelRes);
    }
}
