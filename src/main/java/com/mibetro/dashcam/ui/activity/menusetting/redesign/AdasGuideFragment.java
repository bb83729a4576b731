/*
 * Shows a fixed ADAS guide layout inside a SettingCommonHelperActivity host. The factory stores an
 * optional title in the arguments, onAttach keeps the host, onCreate recolors the host's title bar
 * and reads the title, and onVisible pushes the title to the host each time the fragment becomes
 * visible. The host must be a SettingCommonHelperActivity, because onAttach casts the context to
 * that type.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.BaseFragment;

public class AdasGuideFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String title;

    private SettingCommonHelperActivity helperActivity;

    public static AdasGuideFragment newInstance(String title) {
        AdasGuideFragment fragment = new AdasGuideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, title);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void createView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // Passing attachToRoot as true adds the layout straight into container, since this method
        // returns nothing.
        inflater.inflate(R.layout.fragment_adas_guide,container,true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        helperActivity = (SettingCommonHelperActivity) context;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so helperActivity is already set when this line runs.
        helperActivity.setTitleBarColors(ContextCompat.getColor(requireActivity(), R.color.dc_bg_color_f7f7f7));

        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
        }


    }

    @Override
    public void onVisible() {
        super.onVisible();
        // A null or empty title leaves the host's current title as it is.
        if (!TextUtils.isEmpty(title)) {
            helperActivity.setTitle(title);
        }
    }
}
