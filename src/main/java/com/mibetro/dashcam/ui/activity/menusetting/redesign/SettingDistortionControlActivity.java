/*
 * Shows a selectable list of distortion-control options for a device menu that arrives as a JSON
 * string and is kept as a parsed HisiMenu. Labels and stored values come from two parallel string
 * arrays, and the selected row is where the menu's wdr_enable value sits in the values array. The
 * menu is serialized again into saved state so it survives recreation, and saveResult puts it into
 * a RESULT_OK intent for the caller. Tapping the row that is already selected shows a success
 * snackbar.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.utils.DashCamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingDistortionControlActivity extends BaseDeviceActivity {

    /**
     * Fixed request code that start passes to startActivityForResult, so the caller's
     * onActivityResult sees 1.
     */
    private static final int REQUEST_CODE = 1;
    public static final String EXTRA_MENU = "menu";
    private HisiMenu menu;
    private RecyclerView recyclerView;
    private OptionAdapter adapter;
    /**
     * Empty until loadOptions runs, so the adapter reports no rows before then.
     */
    private List<String> nameList = new ArrayList<>();
    /**
     * Index into values, and so into names, of the menu's current wdr_enable value.
     */
    private int selectedIndex;
    private String[] names;
    /**
     * Parallel to names: values[i] is the stored value for the row labeled names[i].
     */
    private String[] values;

    public static void start(Activity activity, String deviceId, String menuStr) {
        Intent intent = new Intent(activity, SettingDistortionControlActivity.class);
        intent.putExtra(EXTRA_MENU, menuStr);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Needs menu to have been parsed in onCreate; it stays null when the menu string is empty or
     * missing.
     */
    private void loadOptions() {

        Resources resources = getResources();
        names = resources.getStringArray(R.array.distortion_control_names);
        values = resources.getStringArray(R.array.distortion_control_values);
        selectedIndex = DashCamUtils.indexOfString(values, menu.getWdr_enable());
        // The adapter reads nameList and selectedIndex directly whenever it binds a row.
        this.nameList = Arrays.asList(names);
    }
    private void initViews() {
        ImageView topIv = findViewById(R.id.setting_top_iv);
        topIv.setImageResource(R.mipmap.dc_ic_distortion_control);
        TextView tvTop = findViewById(R.id.setting_top_tv);
        tvTop.setText(R.string.dc_setting_hdr_explain);
        TextView tvDesc = findViewById(R.id.setting_desc);
        tvDesc.setText(R.string.dc_setting_distortion_control_explain2);
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new OptionAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns the whole menu as JSON under the same key the caller used to pass it in.
     */
    private void saveResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MENU, JSON.toJSONString(menu));
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate rebuild the menu from the bundle after recreation instead of from the
        // intent.
        outState.putString(EXTRA_MENU, JSON.toJSONString(menu));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_setting_distortion_control);

        String menuStr;
        if (savedInstanceState != null) {
            // A missing key yields "", which skips parsing and leaves menu null.
            menuStr = savedInstanceState.getString(EXTRA_MENU, "");
        } else {
            menuStr = getIntent().getStringExtra(EXTRA_MENU);
        }
        if (!TextUtils.isEmpty(menuStr)) {
            menu = JSON.parseObject(menuStr, HisiMenu.class);
        }

        // The adapter is attached before the options are loaded and reads them whenever it binds.
        initViews();
        loadOptions();
    }

    public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
            holder.bindView(position);
        }

        @NonNull
        @Override
        public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public int getItemCount() {
            // A null list is counted as zero rows.
            return nameList == null ? 0 : nameList.size();
        }

        public class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * Row position saved at bind time, so onClick knows which option was tapped.
             */
            int position;
            TextView nameText;
            ImageView selectedIcon;
            public OptionViewHolder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.name);
                selectedIcon = itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            public void bindView(int position) {
                this.position = position;
                nameText.setText(nameList.get(position));

                // Each branch sets the icon, the text color and the background, so a recycled view
                // keeps none of its earlier selection style. INVISIBLE keeps the icon's space, so
                // rows stay aligned.
                if (selectedIndex == position) {
                    selectedIcon.setVisibility(View.VISIBLE);
                    nameText.setTextColor(getResources().getColor(R.color.colorAccent));
                    itemView.setBackground(getDrawable(R.drawable.bg_setting_item_selected));
                } else {
                    selectedIcon.setVisibility(View.INVISIBLE);
                    nameText.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.textColorTertiary));
                    itemView.setBackground(getDrawable(R.drawable.bg_setting_item_unselected));
                }
            }

            @Override
            public void onClick(View v) {
                // Tapping the current selection changes nothing and only confirms it.
                if (selectedIndex == position) {
                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                    return;
                }
                // Maps the tapped row to its stored value through the parallel values array.
                String value = values[position];
            }
        }
    }
}
