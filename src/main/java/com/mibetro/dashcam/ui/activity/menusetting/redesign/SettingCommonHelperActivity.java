/*
 * Hosts one guide fragment in fl_container, chosen by the HelperModel passed to start.
 * startWithGuide sends only an int guide, which onCreate reads into guideType with a default of
 * -1. Without a model extra, helperModel stays GUIDE_NO_PARA, which matches no case, so no
 * fragment is placed.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.HelperModel;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;

public class SettingCommonHelperActivity extends BaseDeviceActivity {
    public final static int GUIDE_TYPE_ZERO = 0;
    public final static int GUIDE_TYPE_ONE = 1;
    public final static String GUIDE_KEY = "guide";
    public final static String HELPER_MODEL_KEY = "keyHeplperModel";
    private int guideType;
    /**
     * Default when the intent carries no model, as with startWithGuide.
     */
    private HelperModel helperModel = HelperModel.GUIDE_NO_PARA;

    public static void startWithGuide(Activity activity, String deviceId, int guide) {
        Intent intent = new Intent(activity, SettingCommonHelperActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra(GUIDE_KEY, guide);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, String deviceId, HelperModel helperModel) {
        Intent intent = new Intent(activity, SettingCommonHelperActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra(HELPER_MODEL_KEY, helperModel);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_adas_helper);
        if (getIntent() != null) {
            guideType = getIntent().getIntExtra(GUIDE_KEY, -1);
            // A null result keeps the GUIDE_NO_PARA default.
            HelperModel model = (HelperModel) getIntent().getSerializableExtra(HELPER_MODEL_KEY);
            if (model != null) {
                helperModel = model;
            }
        }
        // Only these three models place a fragment; any other value leaves the container empty.
        switch (helperModel) {
            case GUIDE_ADAS:
                replaceFragment(R.id.fl_container, AdasGuideFragment.newInstance(getString(R.string.dc_setting_adas_explain3)));
                break;
            case GUIDE_AR_NAV:
                replaceFragment(R.id.fl_container, ArNavFragment.newInstance(getString(R.string.dc_AMAP)));
                break;
            case GUIDE_VOICE:
                replaceFragment(R.id.fl_container, VoiceHelpFragment.newInstance(getString(R.string.dc_70mai_device_guide_voice_title)));
                break;
        }
    }
}
