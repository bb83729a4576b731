/*
 * Lets the user pick a vehicle from a list fragment at R.id.list_fragment, and shows or hides its
 * own complete and info views around that list. The device and hide-back flag come from intent
 * extras on first launch and from the saved-instance bundle, under the same keys, after
 * recreation. Adding a vehicle, from either the more icon or the empty-state button, opens
 * AddVehicleActivity for a result, and a successful result asks the fragment to reload. Tapping
 * the complete view asks the fragment to confirm its selection.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.service.PlatformDevice;

public class VehicleSelectorActivity extends BaseActivity {

    /**
     * Serves as both the intent extra key and the saved-state key, so onCreate reads the same name
     * from either source.
     */
    public static final String EXTRA_DEVICE = "device";
    public static final String EXTRA_HIDE_BACK = "hide_back";

    /**
     * Request code that onActivityResult matches to recognise the add-vehicle screen's result.
     */
    public static final int REQUEST_ADD_VEHICLE = 0;

    private PlatformDevice device;
    private boolean hideBack;

    private View completeView;
    private View infoView;

    /**
     * Returns the device read in onCreate; it is null before onCreate runs or when the launching
     * intent carried no such extra.
     */
    public PlatformDevice getDevice() { return device; }

    public void showContent() {
        completeView.setVisibility(View.VISIBLE);
        infoView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both views and shows the shared error view with an add-vehicle button, so an empty
     * list still offers the add action.
     */
    public void showEmptyState() {
        completeView.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);

        showErrorView(getResources().getDrawable(R.mipmap.ic_vehicles_empty),
                getString(R.string.vehicle_empty), null,
                getResources().getString(R.string.usercenter_device_add_car),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAddVehicle();
                    }
                });
    }

    public void openAddVehicle() {
        startActivityForResult(new Intent(VehicleSelectorActivity.this, AddVehicleActivity.class), REQUEST_ADD_VEHICLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled add, leaves the list as it is.
        if (requestCode == REQUEST_ADD_VEHICLE && resultCode == RESULT_OK) {
            // The fragment is looked up when the result arrives rather than cached, so the reload
            // reaches the instance attached at that moment; a null lookup is skipped.
            FragmentVehicleSelector fragment = (FragmentVehicleSelector) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
            if (fragment != null) {
                fragment.requestReload();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved bundle takes precedence over the intent, so a recreated screen uses the values
        // onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            device = savedInstanceState.getParcelable(EXTRA_DEVICE);
            hideBack = savedInstanceState.getBoolean(EXTRA_HIDE_BACK);
        } else {
            device = getIntent().getParcelableExtra(EXTRA_DEVICE);
            // Defaults to false, so the back button stays visible unless the caller asks to hide
            // it.
            hideBack = getIntent().getBooleanExtra(EXTRA_HIDE_BACK, false);
        }

        // The layout must be set before the findViewById calls below; otherwise completeView and
        // infoView would be null, and showContent and showEmptyState would throw.
        setContentView(R.layout.activity_vehicle_selector);

        setTitle(R.string.vehicle_selector_title);
        if (hideBack) {
            hideReturnButton();
        }
        setMoreIcon(com.mibetro.midrive.base.R.drawable.ic_home_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddVehicle();
            }
        });

        completeView = findViewById(R.id.complete);
        infoView = findViewById(R.id.info);
        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentVehicleSelector fragment = (FragmentVehicleSelector) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
                if (fragment != null) {
                    fragment.confirmSelection();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes both values under the keys that onCreate reads on restore.
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_DEVICE, device);
        outState.putBoolean(EXTRA_HIDE_BACK, hideBack);
    }
}
