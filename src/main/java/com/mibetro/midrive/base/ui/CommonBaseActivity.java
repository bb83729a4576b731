/*
 * Hosts a single BaseFragment chosen by the launching Intent, placing it in base_content and
 * titling the screen from it. A router path is tried first, and a class name is used only when no
 * path is given. The hosted fragment's class name is what finishReceiver matches on.
 */
package com.mibetro.midrive.base.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.mibetro.midrive.base.R;

/**
 * 简化使用的Base Activity
 * 根据传递进来的路径或类名，本Activity会自动获取所需要的Fragment，并显示在 base_content 中
 */
public class CommonBaseActivity extends BaseProjectActivity {

    private String fragmentPath;
    private String fragmentClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseFragment baseFragment = null;
        if (this.getIntent() != null) {
            String fragmentClassName = this.getIntent().getStringExtra("fragment_param_class");
            String fragmentPathName = this.getIntent().getStringExtra("fragment_param_path");
            Bundle arguments = this.getIntent().getBundleExtra("fragment_param_data");
            if (!TextUtils.isEmpty(fragmentPathName)) {
                baseFragment = navigateToFragment(R.id.base_content, fragmentPathName, arguments);
            } else if (!TextUtils.isEmpty(fragmentClassName)) {
                try {
                    // Needs a public no-argument constructor. Reflection failures are only logged,
                    // and the screen stays empty.
                    baseFragment = (BaseFragment) Class.forName(fragmentClassName).newInstance();
                    baseFragment.setArguments(arguments);
                    if (findFragment(baseFragment.getClass()) == null) {
                        loadRootFragment(R.id.base_content, baseFragment);
                    }
                } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (baseFragment != null) {
                fragmentPath = fragmentPathName;
                fragmentClass = baseFragment.getClass().getName();
                // An empty fragment title falls back to the path, which is null when the screen
                // was launched by class name.
                if (TextUtils.isEmpty(baseFragment.getTitle())) {
                    setTitle(fragmentPath);
                } else {
                    setTitle(baseFragment.getTitle());
                }
            }
        }
    }

    @Nullable
    public String getFragmentPath() {
        return fragmentPath;
    }

    @Nullable
    public String getFragmentClass() {
        return fragmentClass;
    }

}
