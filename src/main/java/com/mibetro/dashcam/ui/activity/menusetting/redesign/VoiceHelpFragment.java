/*
 * Shows a voice help page whose single acknowledge button navigates back. The title given to
 * newInstance travels through the arguments Bundle. onCreate reads it, and it is applied to the
 * host activity each time the fragment becomes visible. The host must be a
 * SettingCommonHelperActivity.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.BaseFragment;

public class VoiceHelpFragment extends BaseFragment {

    private String voiceTitle;
    private SettingCommonHelperActivity hostActivity;

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     * @param param1 Title shown when the fragment becomes visible.
     * @return A new instance of fragment VoiceHelpFragment.
     */
    public static VoiceHelpFragment newInstance(String param1) {
        VoiceHelpFragment fragment = new VoiceHelpFragment();
        Bundle args = new Bundle();
        // onCreate reads this same key back.
        args.putString("key_param1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns container itself, so the lookup below searches
        // the container that now holds this layout.
        View voiceRootView = inflater.inflate(R.layout.fragment_voice_help,container,true);
        View sureReplace = voiceRootView.findViewById(R.id.i_know_tv);
        sureReplace.setOnClickListener( v -> onKnowButtonClick(v));
    }

    private void onKnowButtonClick(View v) {
      goBack();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a SettingCommonHelperActivity or this cast throws ClassCastException.
        this.hostActivity = (SettingCommonHelperActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            voiceTitle = getArguments().getString("key_param1");
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // A null or empty title leaves the host's current title unchanged.
        if (!TextUtils.isEmpty(voiceTitle)) {
            hostActivity.setTitle(voiceTitle);
        }
    }

}
