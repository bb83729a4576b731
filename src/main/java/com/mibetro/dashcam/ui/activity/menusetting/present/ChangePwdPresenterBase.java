/*
 * Abstract ChangePwdView base that holds its ChangePwdActivity only through a WeakReference, so
 * this reference alone never keeps the activity from being garbage collected.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ui.activity.menusetting.redesign.ChangePwdActivity;

import java.lang.ref.WeakReference;

import com.mibetro.dashcam.ui.activity.menusetting.contract.ChangePwdView;

public abstract class ChangePwdPresenterBase implements ChangePwdView {

    WeakReference<ChangePwdActivity> activityRef;

    public ChangePwdPresenterBase(ChangePwdActivity activity){
        activityRef = new WeakReference<>(activity);
    }



}
