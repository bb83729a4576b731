/*
 * Shows the activation success page. Its button opens the real-name fragment and passes key_param1
 * on to it, or otherwise goes back.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.active;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.BaseFragment;

public class ActiveSuccessFragment extends BaseFragment {
    String paramValue="";
    boolean isReturnHome;
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getSupportDelegate().setAnimationEnabled(false);
        if (getArguments() != null) {
            paramValue = getArguments().getString("key_param1");
           isReturnHome = getArguments().getBoolean("key_param2");
        }
        inflater.inflate(R.layout.dc_fragment_4g_active_success, container, true)
                .findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions are needed: a non-empty key_param1 and key_param2 set to true.
                // With no arguments, paramValue stays "" and isReturnHome stays false, so the
                // button goes back.
                if(!TextUtils.isEmpty(paramValue)&&isReturnHome){
                    openNextPage();
                }else{
                    goBack();
                }

            }
        });
    }


    private void openNextPage(){
        ActiveRealNameFragment fragment = new ActiveRealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_param1", paramValue);
        fragment.setArguments(bundle);
        replaceFragment(fragment);
    }
}
