/*
 * Shows a single-choice list of imaging styles and sends the tapped style straight to the device
 * with a SetTimeStampFlag request rather than through a presenter. Two parallel string arrays
 * supply the labels and the values sent. The current row is found by matching hisiMenu's imaging
 * style against the values. The request callback routes to onModifyFailed or onModifyResult. A
 * success writes the style into hisiMenu, returns the menu to the caller as JSON and closes the
 * screen, while a failure keeps the screen open.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.SetTimeStampFlag;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.dashcam.utils.DashCamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.ResponseCallback2;

public class SetImageStyleAct extends BleSettingActivity {

    private Context context = this;

    private RecyclerView recyclerView;
    private String[] names;
    /**
     * values[i] is the string sent when row i is tapped, so it must stay in step with names[i].
     */
    private String[] values;
    /**
     * Empty until initData replaces it with the names list. The adapter reads this field on each
     * call, so the swap after the adapter is attached is still seen.
     */
    private List<String> items = new ArrayList();
    /**
     * Index of the checked row. Any number that matches no row position leaves all rows unchecked.
     */
    private int selectedIndex;
    private StyleAdapter adapter;
    /**
     * Request code used by start, so the caller can match the result set in returnResult.
     */
    private static final int requestCode = 1;

    public static void start(Activity activity, String deviceId, String hisiMenu, int connectionType) {
        Intent intent = new Intent(activity, SetImageStyleAct.class);
        intent.putExtra("menu", hisiMenu);
        intent.putExtra("con_type", connectionType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, requestCode);
    }

    private void initData() {
        names = getResources().getStringArray(R.array.image_formation_names);
        values = getResources().getStringArray(R.array.image_formation_values);
        items = Arrays.asList(names);
        // Example: with values {"x","y"} and a stored style of "y", row 1 starts checked.
        selectedIndex = DashCamUtils.indexOfString(values, hisiMenu.getImaging_style());
    }

    private void initViews() {
        ImageView top_iv = findViewById(R.id.setting_top_iv);
        top_iv.setImageResource(R.mipmap.ic_set_battery);

        TextView tv = findViewById(R.id.setting_top_tv);
        tv.setText(R.string.dc_image_formation_explain);
        TextView descTv = findViewById(R.id.setting_desc);
        descTv.setText(R.string.dc_image_formation_explain2);
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Attached before initData runs, which is why the adapter reads items, values and
        // selectedIndex through the activity instead of taking them as arguments.
        adapter = new StyleAdapter();
        recyclerView.setAdapter(adapter);

    }

    public class StyleAdapter extends RecyclerView.Adapter<StyleAdapter.StyleViewHolder> {

        @Override
        public void onBindViewHolder(StyleViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public StyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false);
            return new StyleViewHolder(convertView);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public class StyleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameView;
            ImageView checkView;
            /**
             * Position from the last bind, used by onClick to pick the matching values entry.
             */
            int position;

            public StyleViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                checkView = itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            public void bindView(int position) {
                String item = items.get(position);
                this.position = position;
                nameView.setText(item);
                if (selectedIndex == position){
                    checkView.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.colorAccent));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_selected));

                }else {
                    checkView.setVisibility(View.INVISIBLE);
                    nameView.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.textColorTertiary));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_unselected));
                }

            }

            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected only shows a success message. Unlike a
                // change, it neither sends a request nor closes the screen.
                if (selectedIndex == position){
                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                }else {
                    String value = values[position];
                    // The progress dialog stays up until one of the callbacks in sendStyleRequest
                    // hides it.
                    showProgressDialog();
                    sendStyleRequest(value);
                }
            }
        }
    }

    /**
     * The callback captures value, so onModifyResult receives the exact string that was sent
     * rather than rereading the list.
     */
    private void sendStyleRequest(String value){
        SetTimeStampFlag apiTask = new SetTimeStampFlag(context, new ResponseCallback2<Boolean>(){
            @Override
            public void onError(int code, String message) {
                // Error replies carry a code and a message, but both are dropped, and the user
                // sees only the generic failure text.
                onModifyFailed();
            }

            @Override
            public void onResponse(Boolean aBoolean) {
                // A false response goes through onModifyResult and shows the same failure message
                // as an error, keeping the screen open.
                onModifyResult(aBoolean, value);
            }
        });
        apiTask.send(value);
    }


    /**
     * Returns the whole updated menu as JSON under "menu", with IS_REQUEST set to true.
     */
    private void returnResult() {
        Intent result = new Intent();
        result.putExtra("menu", JSON.toJSONString(hisiMenu));
        result.putExtra("IS_REQUEST", true);
        setResult(RESULT_OK, result);
    }

    public void onModifyFailed() {
        hideProgressDialog();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    /**
     * style is written into hisiMenu and mapped back to a row before the result is set. The
     * refresh happens before finish, so the checked row moves just as the screen closes.
     */
    public void onModifyResult(boolean success, String style) {
        hideProgressDialog();
        if (success) {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            hisiMenu.setImaging_style(style);
            // Derived from the confirmed style rather than the tapped position. For example, a
            // confirmed values[1] moves the check to row 1.
            selectedIndex = DashCamUtils.indexOfString(values, style);
            adapter.notifyDataSetChanged();
            returnResult();
            finish();
        }else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initViews looks up views, and initViews creates the
        // adapter before initData loads the arrays.
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_image_formation_title);
        initViews();
        initData();
    }
}
