/*
 * Dialog pinned to the top of the screen that lists text menu items, or rows from any supplied
 * adapter, above a cancel control. Callers set items or an adapter, and optionally a background
 * colour, before the dialog is created. onCreate inflates the layout, styles the window, and
 * builds a simple text adapter over the items only when no adapter was supplied. Tapping a row
 * dismisses the dialog and then reports the row's position through the DialogInterface listener,
 * with null as the dialog argument.
 */
package com.mibetro.midrive.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.StatusBarUtil;

public class MenuDialog extends Dialog {

    private Context context;

    View contentView;

    CharSequence[] items;
    OnClickListener itemClickListener;
    BaseAdapter adapter;
    ListView listView;
    LayoutInflater inflater;

    int backgroundColor = -1;
    /**
     * The flag is needed because -1 is itself a valid colour int (0xFFFFFFFF, opaque white), so it
     * cannot mean "unset".
     */
    private boolean backgroundColorSet;

    public MenuDialog(Context context) {
        super(context, R.style.MenuDialog);
        this.context = context;
    }

    private void applyWindowAnimation(Window window){
        window.setWindowAnimations(R.style.MenuDialogAnimation);//设置窗口弹出动画
    }

    public void setBackgroundColor(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
        this.backgroundColorSet = true;
    }

    /**
     * The items are used only if no adapter has been set by the time onCreate runs; an adapter set
     * with setAdapter wins.
     */
    public void setItems(CharSequence[] items, OnClickListener itemClickListener) {
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.TOP);
        inflater = LayoutInflater.from(getContext());
        // Inflated with a null parent, so the root's layout params are not applied; the window
        // size is set explicitly below.
        contentView = inflater.inflate(R.layout.menu_dialog, null);

        TypedValue typedValue = new TypedValue();
        // Resolves the theme's colorPrimaryDark to a resource id, then loads the colour. This
        // needs the attribute to point at a resource, not an inline colour.
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimaryDark, typedValue, true);
        int colorPrimaryDark = context.getResources().getColor(typedValue.resourceId);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // If the status-bar helper returns true, the window uses the primary dark colour;
        // otherwise it uses an opaque light grey (0xCF in each channel).
        if (StatusBarUtil.setMiuiDarkIcons(getWindow(), true)) {
            getWindow().setBackgroundDrawable(new ColorDrawable(colorPrimaryDark));
        } else {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0XFF, 0XCF, 0XCF, 0XCF)));
        }
        applyWindowAnimation(getWindow());
        getWindow().setContentView(contentView);

        // Only a colour set through setBackgroundColor overrides the layout's own background.
        if(backgroundColorSet) {
            contentView.setBackgroundColor(backgroundColor);
        }

        // Full width, height wrapped to the content, and no offset from the top gravity.
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.y = 0;
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attr);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        listView = findViewById(R.id.select_dialog_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View v,
                                    final int position, final long id) {
                // Taps do nothing when no item listener is set, even with a custom adapter. The
                // dialog is dismissed before the callback runs.
                if (null != itemClickListener) {
                    dismiss();
                    itemClickListener.onClick(null, position);
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(v -> dismiss());

        if(adapter == null && items != null){
            // Fallback adapter over items: every id is 0, and each row shows one item's text.
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return items.length;
                }

                @Override
                public Object getItem(int position) {
                    return items[position];
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if(convertView == null) {
                        convertView = inflater.inflate(R.layout.menu_dialog_item, null);
                    }
                    ((TextView)convertView.findViewById(R.id.text1)).setText(items[position]);
                    return convertView;
                }
            };
        }
        // With neither items nor an adapter, the list has no adapter and stays empty.
        if(adapter != null){
            listView.setAdapter(adapter);
        }
    }


}
