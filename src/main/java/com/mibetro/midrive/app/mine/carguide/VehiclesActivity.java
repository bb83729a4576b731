/*
 * Shows the user's vehicles through a list fragment at R.id.list_fragment. A more-icon entry and
 * an empty-state button both open AddVehicleActivity for a result. When an add or an edit request
 * returns RESULT_OK, the fragment is asked to refresh; any other result leaves it alone.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;

public class VehiclesActivity extends BaseActivity {

    /**
     * Add and edit share one result handler, so the two codes must stay distinct.
     */
    public static final int REQUEST_ADD_VEHICLE = 0;
    /**
     * onActivityResult accepts this code alongside the add code, but nothing in this class starts
     * a request with it.
     */
    public static final int REQUEST_EDIT_VEHICLE = 1;

    public void openAddVehicle() {
        startActivityForResult(new Intent(VehiclesActivity.this, AddVehicleActivity.class), REQUEST_ADD_VEHICLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code with RESULT_OK triggers a single refresh; a cancelled request or any
        // other code does nothing.
        if (((requestCode == REQUEST_EDIT_VEHICLE) || (requestCode == REQUEST_ADD_VEHICLE)) && resultCode == RESULT_OK) {
            FragmentVehicles fragment = (FragmentVehicles) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
            if (fragment != null) {
                fragment.requestRefresh();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_vehicles);

        setTitle(R.string.my_car);

        setMoreIcon(com.mibetro.midrive.base.R.drawable.ic_home_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddVehicle();
            }
        });
    }

    /**
     * Unlike the selector screen, no other views are hidden first; the shared error view supplies
     * the add-vehicle button.
     */
    public void showEmptyState() {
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
}
