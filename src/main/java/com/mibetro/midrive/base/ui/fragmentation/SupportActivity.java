package com.mibetro.midrive.base.ui.fragmentation;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * An activity that hosts a stack of {@link SupportFragment} screens. The back key goes first to
 * the top fragment (and its children); when none handles it, {@link #onBackPressedSupport()}
 * pops the stack or closes the activity.
 */
public class SupportActivity extends AppCompatActivity {

    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (!TransactionHelper.dispatchBackPressed(getSupportFragmentManager())) {
                onBackPressedSupport();
            }
        }
    };

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    /**
     * Nothing below wanted the back key: go back one screen, or close.
     */
    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        if (!TransactionHelper.pop(fm)) {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    public void loadRootFragment(int containerId, Fragment toFragment) {
        TransactionHelper.loadRoot(getSupportFragmentManager(), containerId, toFragment);
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, Fragment... toFragments) {
        TransactionHelper.loadMultipleRoot(getSupportFragmentManager(), containerId, showPosition, toFragments);
    }

    public void showHideFragment(Fragment showFragment) {
        TransactionHelper.showHide(getSupportFragmentManager(), showFragment, null);
    }

    public void showHideFragment(Fragment showFragment, Fragment hideFragment) {
        TransactionHelper.showHide(getSupportFragmentManager(), showFragment, hideFragment);
    }

    /**
     * Puts fragment alone in the container (whatever was there is removed).
     */
    public void replaceFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, TransactionHelper.tagOf(fragment))
                .commitAllowingStateLoss();
    }

    /**
     * Puts toFragment in the top fragment's place.
     */
    public void replaceFragment(SupportFragment toFragment) {
        SupportFragment top = getTopFragment();
        if (top != null) {
            replaceFragment(top.getId(), toFragment);
        }
    }

    /**
     * Shows fragment in the container (adding it the first time) and hides the others there.
     */
    public void showFragment(int containerId, Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (!fragment.isAdded()) {
            fm.beginTransaction().add(containerId, fragment, TransactionHelper.tagOf(fragment)).commitNowAllowingStateLoss();
        }
        TransactionHelper.showHide(fm, fragment, null);
    }

    /**
     * Shows fragment in the top fragment's container.
     */
    public void showFragment(Fragment fragment) {
        SupportFragment top = getTopFragment();
        if (fragment.isAdded()) {
            TransactionHelper.showHide(getSupportFragmentManager(), fragment, null);
        } else if (top != null) {
            showFragment(top.getId(), fragment);
        }
    }

    /**
     * Starts toFragment above the top fragment.
     */
    public void start(SupportFragment toFragment) {
        SupportFragment top = getTopFragment();
        if (top != null) {
            top.start(toFragment);
        }
    }

    public void startForResult(SupportFragment toFragment, int requestCode) {
        SupportFragment top = getTopFragment();
        if (top != null) {
            top.startForResult(toFragment, requestCode);
        }
    }

    public void pop() {
        TransactionHelper.pop(getSupportFragmentManager());
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        TransactionHelper.popTo(getSupportFragmentManager(), targetFragmentClass, includeTargetFragment);
    }

    public <T extends Fragment> T findFragment(Class<T> fragmentClass) {
        return TransactionHelper.find(getSupportFragmentManager(), fragmentClass);
    }

    public SupportFragment getTopFragment() {
        return TransactionHelper.top(getSupportFragmentManager());
    }
}
