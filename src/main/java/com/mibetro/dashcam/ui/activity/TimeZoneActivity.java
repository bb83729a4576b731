/*
 * Lists the time zone setting of a device menu passed in as JSON and returns the edited menu to
 * the caller. onCreate reads the menu JSON from saved state or the intent, parses it when
 * non-empty, and builds the adapter over it; onSaveInstanceState writes it back. Clicking a row
 * other than the first stores the clicked value as the time zone and finishes with the menu as
 * JSON under RESULT_OK.
 */
package com.mibetro.dashcam.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.adapter.TimeZoneSettingAdapter;

import java.util.ArrayList;
import java.util.List;

public class TimeZoneActivity extends BaseDeviceActivity implements TimeZoneSettingAdapter.OnSettingClickListener {

    private RecyclerView recyclerView;
    private HisiMenu menu;
    private String menuJson;
    private TimeZoneSettingAdapter menuAdapter;
    private boolean pendingSelection = false;

    private List<SettingMenu> menuItems = new ArrayList<>();

    private void addTimeZoneMenu() {
        menuItems.add(SettingMenu.TIME_ZONE);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        // menu is null here when no menu JSON was supplied, and the adapter is given it as is.
        menuAdapter = new TimeZoneSettingAdapter(this, menu);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(menuAdapter);
        menuAdapter.setClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_zone);
        // Saved state is read first so a selection already applied to menu survives recreation;
        // the intent extra is used only on first launch.
        if (savedInstanceState != null) {
            menuJson = savedInstanceState.getString("menu", "");
        } else {
            menuJson = getIntent().getStringExtra("menu");
        }
        // Null or empty JSON skips parsing, leaving menu null, so later clicks change nothing.
        if (!TextUtils.isEmpty(menuJson)) {
            menu = JSON.parseObject(menuJson, HisiMenu.class);
        }
        initRecyclerView();
        addTimeZoneMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current menu, edits included, is saved under the same "menu" key that onCreate reads
        // back.
        outState.putString("menu", JSON.toJSONString(menu));
    }

    @Override
    public void onItemClick(int position, View view, int pos) {
        // position is the clicked row and pos the chosen value; a click with position 1 and pos 8
        // sets the time zone to "8" and returns.
        if (position == 0) {
            if (menu != null) {
                String itemValue = menu.getTimezone();
                TextUtils.isEmpty(itemValue);
            }
        } else if (menu != null) {
            menu.setTimezone(String.valueOf(pos));
            Intent intent = new Intent();
            intent.putExtra("menu", JSON.toJSONString(menu));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
