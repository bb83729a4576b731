/*
 * Hosts the device list used to bind devices to one car; the list is a FragmentVehicleBindDevice
 * at R.id.list_fragment. The car is loaded from the DB by the id in the launch intent or in saved
 * state, and the list of abilities already in use arrives the same way. The complete button starts
 * disabled, and tapping it asks the fragment to bind the selected device. Adding a device opens
 * PluginSelecterActivity, and a RESULT_OK reply marks the fragment to refresh.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.device.PluginSelecterActivity;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.service.DbService;

import java.util.ArrayList;

/**
 * 绑定车辆的设备列表
 */
public class VehicleBindDeviceActivity extends BaseActivity {

    /**
     * These keys serve both the launch extras and the saved state, so a recreated activity reads
     * the same values it was started with.
     */
    public static final String EXTRA_CAR_ID = "carId";
    public static final String EXTRA_USED_ABILITY = "usedAblity";
    private static final int REQUEST_ADD_DEVICE = 0;

    private View completeButton;
    private DbService carService;
    //车辆信息
    private DBCarserviceAccountcar car;
    private ArrayList<Integer> usedAbilities;



    public void setCompleteEnabled(Boolean enabled) {
        completeButton.setEnabled(enabled);
    }

    public DBCarserviceAccountcar getCar() {
        return car;
    }

    /**
     * Linear scan of the abilities in use. A missing list counts as none, so the result is false.
     */
    public boolean containsAbility(int ablity) {
        if (usedAbilities != null) {
            for (Integer integer : usedAbilities) {
                // integer is unboxed here, so values are compared, not references.
                if (integer == ablity) {
                    return true;
                }
            }
        }
        return false;
    }

    public void showCompleteButton() {
        completeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the complete button and shows the empty view. Its action opens the same device
     * selector as the title bar icon.
     */
    public void showEmptyState() {
        completeButton.setVisibility(View.GONE);
        showErrorView(getResources().getDrawable(R.mipmap.ic_devices_empty), getString(R.string.vehicle_bind_device_empty),
                null, getResources().getString(com.mibetro.midrive.base.R.string.add_device), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchDeviceSelector();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_DEVICE && resultCode == RESULT_OK) {
            FragmentVehicleBindDevice fragment = (FragmentVehicleBindDevice) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
            if (fragment != null) {
                // Only a flag is set on the fragment; no reload is started from here.
                fragment.markNeedRefresh();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        carService = DbService.getInstance(this);
        // Saved state takes precedence over the intent, and a missing id falls back to 0 for the
        // DB lookup. Both values are read before setContentView, so they are set before the layout
        // is inflated.
        if (savedInstanceState != null) {
            car = carService.getCarserviceAccountcar(savedInstanceState.getLong(EXTRA_CAR_ID, 0));
            usedAbilities = savedInstanceState.getIntegerArrayList(EXTRA_USED_ABILITY);
        } else {
            car = carService.getCarserviceAccountcar(getIntent().getLongExtra(EXTRA_CAR_ID, 0));
            usedAbilities = getIntent().getIntegerArrayListExtra(EXTRA_USED_ABILITY);
        }
        setContentView(R.layout.activity_vehicle_bind_device);
        setTitle(R.string.vehicle_bind_device);
        setMoreIcon(com.mibetro.midrive.base.R.drawable.ic_home_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchDeviceSelector();
            }
        });

        completeButton = findViewById(R.id.complete);
        completeButton.setEnabled(false);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentVehicleBindDevice fragment = (FragmentVehicleBindDevice) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
                if (fragment != null) {
                    fragment.bindSelectedDevice();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the car id is saved, because onCreate reloads the car from the DB.
        if (car != null) {
            outState.putLong(EXTRA_CAR_ID, car.getId());
        }
        if (usedAbilities != null) {
            outState.putIntegerArrayList(EXTRA_USED_ABILITY, usedAbilities);
        }
    }

    public void launchDeviceSelector() {
        startActivityForResult(new Intent(this, PluginSelecterActivity.class), REQUEST_ADD_DEVICE);
    }
}
