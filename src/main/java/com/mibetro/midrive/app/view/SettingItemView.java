/*
 * A settings row that inflates its layout into itself and holds a type, a style, a selection flag
 * and an arrow flag. The type and style come from the setting_item_view attributes in XML, or from
 * Builder, which assigns them after construction and so overrides the attribute values. The public
 * int constants are the codes for these fields, grouped as type, alignment and display style.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.midrive.app.R;

public class SettingItemView extends ConstraintLayout {

    /**
     * Codes for settingType.
     */
    public static final int STYLE_NONE = 0;
    public static final int STYLE_SWITCH = 1;
    public static final int STYLE_CHECKBOX = 2;
    public static final int STYLE_TEXT = 3;

    public static final int ALIGN_START = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_END = 2;
    public static final int ALIGN_FILL = 3;

    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_ARROW = 2;
    public static final int STYLE_CHECK = 2;

    private static final String TAG = "SettingItemView";
    private Context context;
    private boolean arrowVisible;
    private int settingType;
    private boolean selected;
    private int settingStyle;
    private final View contentView;
    public SettingItemView(@NonNull Context context) {
        this(context, null);
    }

    public SettingItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Without an attribute set, settingType and settingStyle stay 0.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(
                    attrs, R.styleable.setting_item_view, defStyleAttr, 0);
            try {
                // Both fields read the same setting_type attribute. When it is absent, settingType
                // falls back to 0 and settingStyle to 1.
                this.settingType = a.getInt(R.styleable.setting_item_view_setting_type, 0);
                this.settingStyle = a.getInt(R.styleable.setting_item_view_setting_type, 1);
            } finally {
                // Recycling in finally releases the TypedArray even if reading throws.
                a.recycle();
            }
        }
        // With this as the root, the layout is attached as children and inflate returns this view,
        // so contentView is the row itself.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_setting_item, this);
        initRoundCorners(contentView);
    }

    private void initRoundCorners(View contentView) {
        contentView.findViewById(R.id.round_top);
        contentView.findViewById(R.id.round_bottom);
    }

    /**
     * Collects values for a SettingItemView and applies them once the constructor has run.
     */
    public static class Builder {
        private final Context context;
        private AttributeSet attributeSet;
        private int defStyleAttr;
        private boolean selected;
        private boolean arrowVisible;
        private int settingType;
        private int settingStyle;

        public Builder(Context context) {
            this.context = context;
        }

        public SettingItemView build() {
            // The constructor reads attributeSet first, and the assignments below then replace its
            // results. Builder values therefore always win, and builder fields that were never set
            // write 0 or false.
            SettingItemView settingItemView = new SettingItemView(context, attributeSet, defStyleAttr);
            settingItemView.settingType = settingType;
            settingItemView.selected = selected;
            settingItemView.arrowVisible = arrowVisible;
            settingItemView.settingStyle = settingStyle;
            return settingItemView;
        }

        public Builder setAttributeSet(AttributeSet attributeSet) {
            this.attributeSet = attributeSet;
            return this;
        }

        public Builder setDefStyleAttr(int defStyleAttr) {
            this.defStyleAttr = defStyleAttr;
            return this;
        }

        public Builder setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder setArrowVisible(boolean arrowVisible) {
            this.arrowVisible = arrowVisible;
            return this;
        }

        /**
         * Copies the builder's settingType as it stands at call time into settingStyle. Called
         * before setSettingType, it copies 0 or whatever type was set earlier.
         */
        public Builder setStyleFromSettingType(int settingStyle) {
            this.settingStyle = settingType;
            return this;
        }

        public Builder setSettingType(int settingType) {
            this.settingType = settingType;
            return this;
        }

    }
}
