/*
 * Host activity for PTZ position adjustment, opened with a serialized device menu and a position
 * type. onCreate takes the menu JSON and type from saved state or from the intent, parses the menu
 * into hisiMenu for the fragments to read, and loads AdjustDefaultPositionFragment as the root
 * page. When a child started with REQUEST_CODE returns an updated menu, the activity replaces its
 * copy and hands the same result on to its own caller.
 */
package com.mibetro.dashcam.ui.activity.menusetting.ptz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.AdjustPositionModel;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;

public class PTZSettingActivity extends BaseDeviceActivity {

    /**
     * Used by start, where the caller receives it, and checked by onActivityResult for results
     * that come back to this activity.
     */
    private static final int REQUEST_CODE = 1;
    private static final String MENU_KEY = "menu";
    private static final String TYPE_KEY = "type";
    private static final String ADJUST_POSITION_MODEL_KEY = "adjustPositionModel";
    public String menuJson;
    public HisiMenu hisiMenu;
    private int type = 0;

    public static void start(Activity activity, String deviceId, String menuJson, int type) {
        Intent intent = new Intent(activity, PTZSettingActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra(MENU_KEY, menuJson);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra(TYPE_KEY, type);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void goBack() {
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with a non-empty "menu" extra replaces the state; anything else leaves
        // hisiMenu as it was and sets no result.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String str = data.getStringExtra(MENU_KEY);
            if(!TextUtils.isEmpty(str)) {
                menuJson = str;
                hisiMenu = JSON.parseObject(str, HisiMenu.class);
                // Passing the child's data on unchanged gives this activity's caller the same
                // updated menu.
                setResult(RESULT_OK, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ptz_setting);
        // After recreation the saved bundle is used, and the intent extras are read only on a
        // fresh start.
        if (savedInstanceState != null) {
            menuJson = savedInstanceState.getString(MENU_KEY, "");
            type = savedInstanceState.getInt(TYPE_KEY);
        } else {
            menuJson = getIntent().getStringExtra(MENU_KEY);
            type = getIntent().getIntExtra(TYPE_KEY, type);
        }
        if (!TextUtils.isEmpty(menuJson)) {
            hisiMenu = JSON.parseObject(menuJson, HisiMenu.class);
        }

        // A fragment the system has already restored is reused, so no second copy is made; only a
        // newly built one gets the goBack callback.
        AdjustDefaultPositionFragment mFragment1 = findFragment(AdjustDefaultPositionFragment.class) ;
        if(mFragment1 == null) {
            mFragment1 = AdjustDefaultPositionFragment.newInstance(new AdjustPositionModel(type, "", ""),()->{
                goBack();
            });
        }

        loadRootFragment(R.id.rootView, mFragment1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // menuJson is saved so that onCreate can parse hisiMenu again after recreation.
        outState.putString(MENU_KEY, menuJson);
    }
}
