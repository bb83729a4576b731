/*
 * Passes a recording option from SettingRecordActivity to HisiOptionSetterA and routes the answer
 * back: a response reaches onSaveResult together with the option, and an error reaches
 * onSaveFailed.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterA;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingRecordActivity;

import callback.ResponseCallback2;
import com.mibetro.dashcam.ui.activity.menusetting.contract.RecordView;

public class SettingRecordPresenter implements RecordView {

    private SettingRecordActivity activity;

    public SettingRecordPresenter(SettingRecordActivity activity){
        this.activity=activity;
    }


    @Override
    public void setOption(final String option) {
        HisiOptionSetterA him = new HisiOptionSetterA(activity, new ResponseCallback2<Boolean>() {

            @Override
            public void onResponse(Boolean errorResult) {
                // option is captured as final, so the activity learns which option the Boolean
                // answer refers to.
                activity.onSaveResult(errorResult,option);
            }

            @Override
            public void onError(int code, String msg) {
                activity.onSaveFailed();
            }
        });
        him.applyOptionA(option);
    }


}
