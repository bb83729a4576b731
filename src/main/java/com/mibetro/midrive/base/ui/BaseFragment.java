/*
 * Base fragment that wraps each subclass layout in a shared frame root, sends handler messages
 * through a weakly held reference, and offers progress dialogs and full-screen error, empty and
 * loading panels. onCreateView is final: it inflates fragment_base and passes the fragment_content
 * container to createView, so the returned view is always mRoot. The full-screen panel is looked
 * up or inflated lazily from mRoot on first use, so those show methods need onCreateView to have
 * run. Rx subscriptions registered through addDisposable are all disposed together in onDetach.
 */
package com.mibetro.midrive.base.ui;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.helper.DialogCancelListener;
import com.mibetro.midrive.base.ui.view.FullscreenErrorView;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.ref.WeakReference;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseFragment extends com.mibetro.midrive.base.ui.fragmentation.BaseFragment {
    public static final String KEY_PARAM1 = "key_param1";
    public static final String KEY_PARAM2 = "key_param2";
    public static final String KEY_PARAM3 = "key_param3";
    /**
     * Created in onCreate, so it is null before that callback runs.
     */
    public Handler mSafeHandler;
    protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    ProgressDialog progressDialog;
    private FullscreenErrorView mFullscreenErrorView;
    private FrameLayout mRoot;
    private boolean mLoading;

    /**
     * Holds the fragment only weakly so queued messages do not keep it alive, and drops messages
     * once the fragment is collected or its activity is gone or finishing.
     */
    private static class SafeHandler extends Handler {
        WeakReference<BaseFragment> fragmentRef;

        private SafeHandler(BaseFragment activity) {
            fragmentRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null) {
                BaseFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.getActivity() != null && !fragment
                        .getActivity().isFinishing()) {
                    fragment.handleMessage(msg);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSafeHandler = new SafeHandler(this);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_* attributes on the root of fragment_base are
        // not applied.
        mRoot = (FrameLayout) inflater.inflate(R.layout.fragment_base, null);
        RelativeLayout contentView = mRoot.findViewById(R.id.fragment_content);
        // Subclasses build their views inside contentView; whatever createView does, mRoot is what
        // the system receives.
        createView(inflater, contentView, savedInstanceState);
        return mRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With the default -1 (View.NO_ID) findViewById returns null, so the immersion bar setup
        // is skipped unless a subclass supplies a real id.
        View titleBar = view.findViewById(setTitleBar());
        if (titleBar != null) {
            ImmersionBar.setTitleBar(_mActivity, titleBar);
        }
        View statusBarView = view.findViewById(setStatusBarView());
        if (statusBarView != null) {
            ImmersionBar.setStatusBarView(_mActivity, statusBarView);
        }
    }

    /**
     * Override to return the id of a title bar view that ImmersionBar should pad below the status
     * bar; the default matches nothing.
     */
    @IdRes
    public int setTitleBar() {
        return -1;
    }

    @IdRes
    public int setStatusBarView() {
        return -1;
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
    }

    public void addDisposable(Disposable d) {
        mCompositeDisposable.add(d);
    }

    public boolean isImmersionBarEnabled() {
        return true;
    }

    /**
     * Sets dark status bar icons and lets ImmersionBar adjust the layout when the soft keyboard
     * opens.
     */
    public void immersionBarFixKeyBoard() {
        ImmersionBar.with(this).statusBarDarkFont(true).keyboardEnable(true).init();
    }

    public String getTitle() {
        return null;
    }

    public abstract void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void goBack() {
        // The guard keeps getActivity() from being null when onBackPressed is called.
        if (!isInValid()) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes the next view lifecycle look up the panel in the new mRoot
        // instead of reusing a view from the destroyed hierarchy.
        if (mFullscreenErrorView != null) {
            mFullscreenErrorView = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The field is never recreated, and a disposed CompositeDisposable disposes anything added
        // later at once, so subscriptions added after onDetach never stay active.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

    /**
     * True when the fragment is detached, has no host activity, or the host is finishing.
     */
    public boolean isInValid() {
        return isDetached() || getActivity() == null || getActivity().isFinishing();
    }

    /**
     * handle message from {@link BaseFragment#mSafeHandler }
     */
    public void handleMessage(Message msg) {

    }

    public void showCircleProgress() {
        showCircleProgress(null, true);
    }

    public void showCircleProgress(boolean cancelable) {
        showCircleProgress(null, cancelable);
    }

    public void showCircleProgress(int msgId) {
        showCircleProgress(msgId, true);
    }

    public void showCircleProgress(String msg) {
        showCircleProgress(msg, true);
    }

    public void showCircleProgress(int msgId, boolean cancelable) {
        showCircleProgress(getString(msgId), cancelable);
    }

    /**
     * Dismisses any open dialog first so only one is tracked, and mLoading is set before the
     * dialog is built.
     */
    public void showCircleProgress(String msg, boolean cancelable) {
        mLoading = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(cancelable);
        // Cancelling the dialog finishes the whole host activity, not just the dialog.
        DialogCancelListener dialogCancelListener = DialogCancelListener.wrap(new DialogInterface
                .OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        progressDialog.setOnCancelListener(dialogCancelListener);
        // A null or empty msg leaves the dialog's message unset.
        if (!TextUtils.isEmpty(msg)) {
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
        dialogCancelListener.attachTo(progressDialog);
    }

    public void hideCircleProgress() {
        // Cleared even when no dialog is open, so isLoading stays consistent with the last show or
        // hide call.
        mLoading = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Forwards to FullscreenErrorView.showError with the optional button texts and click listener.
     */
    public void showFullScreenEmptyError(Drawable drawable, @NonNull String emptyText, String
            errorBtnText, String errorBtnSubText, View.OnClickListener errorClickListener) {
        if (mFullscreenErrorView == null) {
            initFullScreenErrorView();
        }
        mFullscreenErrorView.showError(drawable, emptyText, errorBtnText, errorBtnSubText,
                errorClickListener);
    }

    public void showFullScreenNetError(Drawable drawable, @NonNull String errorText,
                                       View.OnClickListener errorClickListener) {
        if (mFullscreenErrorView == null) {
            initFullScreenErrorView();
        }
        // The net-error variant forwards to showEmpty with only an icon, text and listener.
        mFullscreenErrorView.showEmpty(drawable, errorText, errorClickListener);
    }


    /**
     * Code 0 selects the net-error panel with the net_error text; any other code selects the empty
     * panel with net_empty; both use the same icon and no click listener.
     */
    public void showFullScreenError(int code) {
        if (code == 0) {
            showFullScreenNetError(getResources().getDrawable(R.mipmap
                            .ic_base_net_error), getString(R.string.net_error),
                    null);
        } else {
            showFullScreenEmptyError(getResources().getDrawable(R.mipmap
                            .ic_base_net_error), getString(R.string.net_empty), null,
                    null, null);
        }
    }

    public boolean isFullScreenErrorShowing() {
        // False until a show method has created the panel; hideFullScreenError makes it false by
        // setting GONE.
        return mFullscreenErrorView != null && mFullscreenErrorView.getVisibility() == View
                .VISIBLE;
    }

    public void showSnack(@StringRes int msgRes) {
        showSnack(getString(msgRes));
    }

    public void showSnack(String msg) {
        // Uses the application context, so the toast does not depend on the fragment still being
        // attached.
        ToastManager.getInstance().showToast(BaseApplication.getAppContext(), msg);
    }

    /**
     * Same choice on code as the single-argument overload, but with the caller's text in both
     * branches.
     */
    public void showFullScreenError(int code, @NonNull String msg) {
        if (code == 0) {
            showFullScreenNetError(getResources().getDrawable(R.mipmap
                            .ic_base_net_error), msg,
                    null);
        } else {
            showFullScreenEmptyError(getResources().getDrawable(R.mipmap
                            .ic_base_net_error), msg, null,
                    null, null);
        }
    }

    public void showFullScreenLoading() {
        if (mFullscreenErrorView == null) {
            initFullScreenErrorView();
        }
        // Shows no icon and the cube_ptr_refreshing text; the delegated overload repeats the lazy
        // init check.
        showFullScreenLoading(null, getString(R.string.cube_ptr_refreshing));
    }

    public void showFullScreenError(Drawable drawable, @NonNull String errorText) {
        showFullScreenNetError(drawable, errorText,
                null);
    }

    public void showFullScreenLoading(Drawable drawable, @NonNull String text) {
        if (mFullscreenErrorView == null) {
            initFullScreenErrorView();
        }
        mFullscreenErrorView.showLoading(drawable, text);
    }

    /**
     * The first call inflates the ViewStub, which removes the stub from the hierarchy; if the stub
     * is gone, the already inflated panel is found by id instead, and the method throws if neither
     * exists.
     */
    private void initFullScreenErrorView() {
        ViewStub viewStub = mRoot.findViewById(R.id.fragment_error_container);
        if (viewStub != null) {
            mFullscreenErrorView = (FullscreenErrorView) viewStub.inflate().findViewById(R.id.fullscreen_error_root);
        } else {
            View errorView = mRoot.findViewById(R.id.fullscreen_error_root);
            if (errorView != null && errorView instanceof FullscreenErrorView) {
                mFullscreenErrorView = (FullscreenErrorView) errorView;
            } else {
                throw new RuntimeException("cant find error view container in the layout!");
            }
        }
    }

    public void hideFullScreenError() {
        if (mFullscreenErrorView != null) {
            mFullscreenErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null until a show method has created the panel.
     */
    public View getFullScreenErrorContainer() {
        return mFullscreenErrorView;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public FrameLayout getRootView() {
        return this.mRoot;
    }
}
