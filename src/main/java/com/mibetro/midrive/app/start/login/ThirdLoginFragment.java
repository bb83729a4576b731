/*
 * Abstract base for a third-party login button fragment. It reads the login type and icon resource
 * from its arguments and inflates a single ImageView that shows the icon. Subclasses supply the
 * actual login flow through startThirdLogin. They report the outcome through dispatchLoginResult,
 * which forwards it to the host activity only when that activity implements ChannelBindCallback.
 * hostActivity is held from onAttach to onDetach, so a result dispatched after detach is dropped.
 */
package com.mibetro.midrive.app.start.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mibetro.midrive.app.R;

public abstract class ThirdLoginFragment extends Fragment {
    public static final String KEY_THIRD_LOGIN_TYPE = "thirdLoginType";
    public static final String KEY_THIRD_ICON = "third_icon";

    public String loginType;
    public int iconRes;
    private Activity hostActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        hostActivity = requireActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created, or getArguments returns null here;
        // a missing icon key yields 0.
        loginType = getArguments().getString(KEY_THIRD_LOGIN_TYPE);
        iconRes = getArguments().getInt(KEY_THIRD_ICON);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root must be an ImageView or this cast fails; attachToRoot is false because
        // the fragment manager adds the returned view itself.
        ImageView thirdView = (ImageView) inflater.inflate(R.layout.login_third, container, false);
        thirdView.setImageResource(iconRes);
        return thirdView;
    }

    public abstract void startThirdLogin();

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
    }

    public void dispatchLoginResult(String type, String loginToken) {
        // A host that is null after detach, or that lacks the callback interface, fails this check
        // and nothing is delivered.
        if (hostActivity instanceof ChannelBindCallback) {
            ((ChannelBindCallback) hostActivity).onThirdLoginResult(type, loginToken);
        }
    }

}
