/*
 * Bottom-sheet dialog that lists strings in a RecyclerView and reports which one the user taps.
 * initView reads the title only once, so the title must be set before it runs. Each row reads the
 * shared items, selectedIndex and color fields whenever it is bound. A tap records the row
 * position as the new selection, rebinds all rows, calls the listener with that position and
 * dismisses the dialog; the single bottom button only dismisses.
 */
package com.mibetro.airpurifier.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.airpurifier.R;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;

import java.util.List;

public class SingleSelectDialog extends BaseBottomDialog {

    /**
     * Row labels, read at bind time; null counts as an empty list.
     */
    private List<String> items;
    private boolean showSelectMark;

    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    /**
     * Index of the highlighted row; a value that matches no row highlights nothing.
     */
    private int selectedIndex;
    /**
     * These are color resource ids, not color values: bindView resolves them through
     * getResources().getColor.
     */
    private int selectedColor;
    private int unselectedColor;
    private OnItemSelectedListener listener;
    private String title;


    public SingleSelectDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ap_dialog_action;
    }

    @Override
    public void initView(Window window) {
        // A null or empty title hides both the title and its divider instead of showing a blank
        // header.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) window.findViewById(R.id.title)).setText(title);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
            window.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        recyclerView = (RecyclerView) window.findViewById(R.id.list);
        initRecyclerView();
        Button btnSingle = (Button) window.findViewById(R.id.btn_single);
        // The button text comes from the base library's string resources, not this module's R.
        btnSingle.setText(com.mibetro.midrive.base.R.string.cancel);
        btnSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only stores the values; nothing is redrawn here, and rows pick them up the next time they
     * are bound.
     */
    public void setOptions(List<String> items, int selectedIndex, boolean showSelectMark, int selectedColor, int unselectedColor) {
        this.items = items;
        this.showSelectMark = showSelectMark;
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        this.selectedIndex = selectedIndex;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        @Override
        public void onBindViewHolder(ItemHolder holder, final int pos) {
            holder.bindView(pos);
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemHolder holder = new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_item_list_single_select, parent, false));
            return holder;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView selectIcon;
        TextView valueText;

        public ItemHolder(View v) {
            super(v);
            selectIcon = v.findViewById(R.id.select);
            valueText = v.findViewById(R.id.value);
            v.setOnClickListener(this);
        }

        public void bindView(int pos) {
            valueText.setText(items.get(pos));
            // With the mark shown, unselected rows keep the icon's space as INVISIBLE so that
            // labels stay aligned. Without the mark, the icon is GONE and only the text color
            // shows the selection.
            if (showSelectMark) {
                if (selectedIndex == pos) {
                    selectIcon.setVisibility(View.VISIBLE);
                    valueText.setTextColor(getContext().getResources().getColor(selectedColor));
                } else {
                    selectIcon.setVisibility(View.INVISIBLE);
                    valueText.setTextColor(getContext().getResources().getColor(unselectedColor));
                }
            } else {
                selectIcon.setVisibility(View.GONE);
                if (selectedIndex == pos) {
                    valueText.setTextColor(getContext().getResources().getColor(selectedColor));
                } else {
                    valueText.setTextColor(getContext().getResources().getColor(unselectedColor));
                }
            }
            valueText.setText(items.get(pos));
        }

        @Override
        public void onClick(View v) {
            // The row's current adapter position becomes the new selection before the listener
            // sees it. A listener must have been set before the user taps, since it is called
            // unconditionally.
            selectedIndex = getAdapterPosition();
            adapter.notifyDataSetChanged();
            listener.onItemSelected(selectedIndex);
            dismiss();
        }

    }

}
