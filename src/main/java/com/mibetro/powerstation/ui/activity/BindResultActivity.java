/*
 * Shows the outcome of adding a device. onCreate reads a result code, a device serialized as JSON
 * and a device key, taking them from the saved state when the activity is recreated or from the
 * launching Intent otherwise. It then parses the device with fastjson, gets the DeviceRepository
 * instance, inflates the layout, finds the status views and passes the code to showResult. Click
 * listeners either finish, ask DeviceBindHelper to restart binding, or open the main power station
 * screen with the key.
 */
package com.mibetro.powerstation.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.manager.DeviceBindHelper;
import com.mibetro.powerstation.manager.DeviceRepository;
import com.mibetro.powerstation.model.DBDevice;

/**
 * @desc 添加设备结果页
 */
public class BindResultActivity extends BaseProjectActivity {


    /**
     * The same keys are read from Intent extras and from the saved-state Bundle.
     */
    public static final String RESULT_CODE = "result_code";
    public static final String RESULT_DEVICE = "result_device";
    public static final String RESULT_KEY = "result_key";

    private DeviceRepository bindManager;
    private ImageView statusIcon;
    private TextView statusInfo;
    private TextView statusDescription;
    private TextView helper;
    private TextView next;
    private DBDevice device;
    private String deviceKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int resultCode;
        String deviceStr;
        // A missing code reads as 0 from saved state but as -1 from the Intent, because of the
        // default passed to getIntExtra.
        if (savedInstanceState != null) {
            resultCode = savedInstanceState.getInt(RESULT_CODE);
            deviceStr = savedInstanceState.getString(RESULT_DEVICE);
            deviceKey = savedInstanceState.getString(RESULT_KEY);
        } else {
            resultCode = getIntent().getIntExtra(RESULT_CODE, -1);
            deviceStr = getIntent().getStringExtra(RESULT_DEVICE);
            deviceKey = getIntent().getStringExtra(RESULT_KEY);
        }

        // The device stays null when the string is null or empty.
        if (!TextUtils.isEmpty(deviceStr)) {
            this.device = JSON.parseObject(deviceStr, DBDevice.class);
        }
        this.bindManager = DeviceRepository.getInstance(this);
        // The layout must be inflated before initViews, since findViewById looks inside it.
        setContentView(R.layout.ps_activity_bind_result);
        initViews();
        // Called last so the views it would update already exist.
        showResult(resultCode);
    }

    private void initViews() {
        setTitle(getString(R.string.ps_add_device));
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        statusInfo = (TextView) findViewById(R.id.status_info);
        statusDescription = (TextView) findViewById(R.id.status_description);
        helper = (TextView) findViewById(R.id.helper);
        next = (TextView) findViewById(R.id.next);
    }

    private void showResult(int resultCode) {
    }

    /**
     * finish() follows the start, so pressing back from the main screen does not return to this
     * result page; the key may be null if none was passed.
     */
    private void goNext() {
        PowerStationMainActivity.start(this, deviceKey);
        finish();
    }

    private View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new Bundle();
            // Restarting goes through the DeviceBindHelper instance, and this page stays open.
            DeviceBindHelper.getInstance(BindResultActivity.this).restartBind();
        }
    };
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns early whenever ClickGuard.isRapidClick() reports true, so goNext runs only
            // for clicks it lets through.
            if (ClickGuard.isRapidClick()) {
                return;
            }
            goNext();
        }
    };

}
