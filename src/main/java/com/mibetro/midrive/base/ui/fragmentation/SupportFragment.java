/*
 * Extends Fragment with three cooperating pieces. For visibility, onResume, onPause and
 * onHiddenChanged feed dispatchVisible, which fires onLazyInitView once and then onSupportVisible
 * or onSupportInvisible only when the shown state changes; hiding a fragment also re-dispatches
 * through its child fragments. Stack calls go to TransactionHelper, on the parent manager for
 * siblings or the child manager for nested roots. Results travel in the started fragment's
 * arguments: startForResult stores a request code and the caller's tag, and onDestroy of the
 * removed fragment hands its result to the fragment found by that tag.
 */
package com.mibetro.midrive.base.ui.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A screen in a fragment stack: start/pop of sibling screens, child roots, back handling,
 * results between screens, and visibility callbacks (shown to the user or not).
 */
public class SupportFragment extends Fragment {

    /**
     * Same keys as ExtraTransaction's, so either start path delivers results.
     */
    private static final String ARG_REQUEST_CODE = "fragmentation_arg_request_code";
    private static final String ARG_REQUESTER = "fragmentation_arg_requester";
    /**
     * resultCode starts at this value, so a fragment that never calls setFragmentResult reports 0
     * with null data.
     */
    private static final int RESULT_CANCELED = 0;

    /**
     * Stays null when the host activity is not a SupportActivity; pop then has no activity
     * fallback.
     */
    protected SupportActivity _mActivity;

    private final SupportFragmentDelegate supportDelegate = new SupportFragmentDelegate(this);
    private boolean supportVisible;
    private boolean lazyInitDone;
    private Bundle savedState;
    private int resultCode = RESULT_CANCELED;
    private Bundle resultData;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        if (activity instanceof SupportActivity) {
            _mActivity = (SupportActivity) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for onLazyInitView, which may run long after onCreate.
        savedState = savedInstanceState;
    }

    public SupportFragmentDelegate getSupportDelegate() {
        return supportDelegate;
    }

    // ---------------- visibility ----------------

    @Override
    public void onResume() {
        super.onResume();
        // Resuming does not mean visible: a hidden fragment, or one under a hidden parent, stays
        // invisible.
        dispatchVisible(isShownToUser());
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a resumed fragment changes state here; a paused one is settled by onResume later.
        // Children are walked either way, since their own hidden flag did not change.
        if (isResumed()) {
            dispatchVisible(isShownToUser());
        }
        dispatchVisibleToChildren(getChildFragmentManager());
    }

    private static void dispatchVisibleToChildren(FragmentManager fm) {
        for (Fragment child : fm.getFragments()) {
            if (child instanceof SupportFragment && child.isResumed()) {
                ((SupportFragment) child).dispatchVisible(((SupportFragment) child).isShownToUser());
            }
            // Recurses into every added child's manager, so the grandchildren of a hidden fragment
            // also turn invisible.
            if (child.isAdded()) {
                dispatchVisibleToChildren(child.getChildFragmentManager());
            }
        }
    }

    private boolean isShownToUser() {
        Fragment f = this;
        // Visible only if this fragment and every ancestor are added and not hidden. Example: a
        // child that is not hidden under a hidden parent gives false.
        while (f != null) {
            if (f.isHidden() || !f.isAdded()) {
                return false;
            }
            f = f.getParentFragment();
        }
        return true;
    }

    private void dispatchVisible(boolean visible) {
        // Repeated calls with the same state are ignored, so each onSupportVisible is matched by
        // one onSupportInvisible.
        if (visible == supportVisible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            // lazyInitDone makes onLazyInitView run only once per instance, before the first
            // onSupportVisible.
            if (!lazyInitDone) {
                lazyInitDone = true;
                onLazyInitView(savedState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
    }

    public boolean isSupportVisible() {
        return supportVisible;
    }

    /**
     * The first time this fragment is shown to the user.
     */
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    /**
     * New arguments for this fragment while it stays in the stack.
     */
    public void onNewBundle(Bundle args) {
    }

    /**
     * The back key reached this fragment (its children had their turn); true = handled.
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    // ---------------- stack ----------------

    public void loadRootFragment(int containerId, Fragment toFragment) {
        TransactionHelper.loadRoot(getChildFragmentManager(), containerId, toFragment);
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, Fragment... toFragments) {
        TransactionHelper.loadMultipleRoot(getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    public void showHideFragment(Fragment showFragment) {
        TransactionHelper.showHide(getChildFragmentManager(), showFragment, null);
    }

    public void showHideFragment(Fragment showFragment, Fragment hideFragment) {
        TransactionHelper.showHide(getChildFragmentManager(), showFragment, hideFragment);
    }

    public void start(SupportFragment toFragment) {
        TransactionHelper.start(getParentFragmentManager(), this, toFragment, true, true);
    }

    /**
     * The result the started fragment sets with setFragmentResult comes back to onFragmentResult
     * when it leaves the stack.
     */
    public void startForResult(SupportFragment toFragment, int requestCode) {
        Bundle args = toFragment.getArguments();
        if (args == null) {
            args = new Bundle();
            toFragment.setArguments(args);
        }
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putString(ARG_REQUESTER, getTag());
        TransactionHelper.start(getParentFragmentManager(), this, toFragment, true, true);
    }

    public void startWithPop(SupportFragment toFragment) {
        FragmentManager fm = getParentFragmentManager();
        // The parent stack is popped first, then toFragment is started without hiding this
        // fragment.
        TransactionHelper.pop(fm);
        TransactionHelper.start(fm, this, toFragment, false, true);
    }

    public ExtraTransaction extraTransaction() {
        return new ExtraTransaction(this);
    }

    /**
     * Puts toFragment in this fragment's place (same container).
     */
    public void replaceFragment(SupportFragment toFragment) {
        TransactionHelper.replace(getParentFragmentManager(), this, toFragment, false);
    }

    public void replaceFragment(SupportFragment toFragment, boolean addToBackStack) {
        TransactionHelper.replace(getParentFragmentManager(), this, toFragment, addToBackStack);
    }

    public void pop() {
        if (!isAdded()) {
            return;
        }
        // When nothing could be popped, the activity's onBackPressedSupport runs; in
        // SupportActivity that pops its own stack or finishes the activity.
        if (!TransactionHelper.pop(getParentFragmentManager()) && _mActivity != null) {
            _mActivity.onBackPressedSupport();
        }
    }

    public void popQuiet() {
        if (isAdded()) {
            // Unlike pop, nothing else happens when there is nothing to pop.
            TransactionHelper.pop(getParentFragmentManager());
        }
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        TransactionHelper.popTo(getParentFragmentManager(), targetFragmentClass, includeTargetFragment);
    }

    public void popChild() {
        TransactionHelper.pop(getChildFragmentManager());
    }

    public <T extends Fragment> T findFragment(Class<T> fragmentClass) {
        return TransactionHelper.find(getParentFragmentManager(), fragmentClass);
    }

    public <T extends Fragment> T findChildFragment(Class<T> fragmentClass) {
        return TransactionHelper.find(getChildFragmentManager(), fragmentClass);
    }

    public SupportFragment getTopFragment() {
        return TransactionHelper.top(getParentFragmentManager());
    }

    public SupportFragment getTopChildFragment() {
        return TransactionHelper.top(getChildFragmentManager());
    }

    // ---------------- results ----------------

    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bundle args = getArguments();
        // Results are sent only when the fragment is being removed, not when it is destroyed for a
        // configuration change, and only if it was started for a result.
        if (isRemoving() && args != null && args.containsKey(ARG_REQUEST_CODE)) {
            deliverResult(args);
        }
    }

    private void deliverResult(Bundle args) {
        FragmentManager fm;
        try {
            // Throws IllegalStateException when the fragment is no longer tied to a manager; the
            // result is then dropped.
            fm = getParentFragmentManager();
        } catch (IllegalStateException e) {
            return;
        }
        // The requester is looked up by tag in the same parent manager; if it is gone or is not a
        // SupportFragment, nothing is delivered.
        Fragment requester = fm.findFragmentByTag(args.getString(ARG_REQUESTER));
        if (requester instanceof SupportFragment) {
            ((SupportFragment) requester).onFragmentResult(args.getInt(ARG_REQUEST_CODE), resultCode, resultData);
        }
    }

    // ---------------- keyboard ----------------

    public void hideSoftInput() {
        View view = getView();
        // Without a view of its own, the activity's decor view supplies the window token for
        // hiding.
        if (view == null && _mActivity != null) {
            view = _mActivity.getWindow().getDecorView();
        }
        KeyboardUtils.hideSoftInput(view);
    }

    public void showSoftInput(View view) {
        KeyboardUtils.showSoftInput(view);
    }
}
