/*
 * Bundles an Activity with connection and data type codes, a device id, a bottom-stack flag and an
 * optional BaseSettingPresenter, so they travel together as one argument. The two constructors
 * fill different subsets of fields, and setters let any field change afterwards.
 */
package com.mibetro.dashcam.model;

import android.app.Activity;

import com.mibetro.dashcam.ui.presenter.BaseSettingPresenter;

public class ComRdnIntentData {


    private Activity activity;

    private String mDeviceId;

    private int conType;
    private int dataType;

    private boolean isBottomStack;


    private BaseSettingPresenter presenter;

    /**
     * Leaves presenter null; a caller that needs one must use the other constructor or
     * setPresenter.
     */
    public ComRdnIntentData(Activity activity, String deviceId, boolean isBottomStack, int conType, int dataType) {
        this.activity = activity;
        this.mDeviceId = deviceId;
        this.isBottomStack = isBottomStack;
        this.conType = conType;
        this.dataType = dataType;
    }
    /**
     * Leaves mDeviceId null and dataType zero, so getmDeviceId and getDataType return those
     * defaults unless set later.
     */
    public ComRdnIntentData(Activity activity, boolean isBottomStack, int conType,   BaseSettingPresenter presenter) {
        this.activity = activity;
        this.isBottomStack = isBottomStack;
        this.conType = conType;

        this.presenter =presenter;
    }




    public Activity getActivity() {
        return activity;
    }

    public int getConType() {
        return conType;
    }

    public int getDataType() {
        return dataType;
    }

    public BaseSettingPresenter getPresenter() {
        return presenter;
    }

    public String getmDeviceId() {
        return mDeviceId;
    }

    public boolean isBottomStack() {
        return isBottomStack;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setBottomStack(boolean bottomStack) {
        isBottomStack = bottomStack;
    }

    public void setConType(int conType) {
        this.conType = conType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setPresenter(BaseSettingPresenter presenter) {
        this.presenter = presenter;
    }

    public void setmDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }
}
