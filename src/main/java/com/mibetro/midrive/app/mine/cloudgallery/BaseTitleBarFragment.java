/*
 * Abstract fragment base that inflates a layout with an app bar, title bar and content area, and
 * hands the emptied content area to subclasses through createView. The root view is kept across
 * onCreateView calls and detached from its old parent before reuse. startSelectMode swaps the
 * normal title bar for a select bar and an action row. Its stored ClickCallback gets onNegative
 * from the option button and onPositive from exitSelectMode. The full-screen error view is
 * inflated on first use, one progress dialog is tracked with a loading flag, and handler forwards
 * messages to handleMessage only while the activity exists and is not finishing.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.fragmentation.BaseFragment;
import com.mibetro.midrive.base.ui.helper.ActionButtonBinder;
import com.mibetro.midrive.base.ui.helper.ClickCallback;
import com.mibetro.midrive.base.ui.helper.ImageVisibilityHelper;
import com.mibetro.midrive.base.ui.view.FullscreenErrorView;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.ui.widget.CustomRootView;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.ui.helper.DialogCancelListener;
import com.google.android.material.appbar.AppBarLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public abstract class BaseTitleBarFragment extends BaseFragment {

    /**
     * The one dialog shown by showCircleProgress; null when none is showing, and replaced rather
     * than stacked on repeat calls.
     */
    ProgressDialog progressDialog;

    /**
     * Set true by showCircleProgress and false by hideCircleProgress, whether or not a dialog
     * exists; read through isLoading.
     */
    private boolean loading;

    /**
     * Kept for the fragment's lifetime and reused by later onCreateView calls; onDestroyView does
     * not clear it.
     */
    private CoordinatorLayout rootView;
    private AppBarLayout appBarLayout;
    private FrameLayout titleContainer;
    /**
     * Null until the first showFullScreen call inflates or finds it; reset to null in
     * onDestroyView.
     */
    private FullscreenErrorView fullScreenErrorView;

    /**
     * Filled through addDisposable and disposed in onDetach.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    private FrameLayout titleBar;
    private ImageView returnButton;
    private ImageView moreButton;
    private ImageView moreButton1;
    private ImageView moreButton2;
    private TextView titleText;

    private TextView nextText;
    private RelativeLayout titleBarTitleContainer;

    private CustomRootView contentRoot;

    private View titleBarDivider;

    private FrameLayout selectModeTitleBar;
    private ImageView selectModeCancel;
    private TextView selectModeTitle;
    private ImageView selectModeOption;

    /**
     * Looked up by setSelectModeActions only when actions are given, so it stays null if select
     * mode starts with none, which exitSelectMode checks.
     */
    private View selectModeContainer;
    private LinearLayout selectModeActionContainer;

    /**
     * Set by startSelectMode; the option button calls onNegative on it, and exitSelectMode calls
     * onPositive and then clears it.
     */
    private ClickCallback selectModeCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so a root kept from an earlier call is removed from its
        // old container before being returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                AppLogger.debug(String.format("onCreateView remove %s", getClass().getSimpleName()));
                parent.removeView(rootView);
            }
        } else {
            AppLogger.debug(String.format("onCreateView inflate %s", getClass().getSimpleName()));
            // Inflated without a parent because the fragment framework attaches the returned view
            // itself.
            rootView = (CoordinatorLayout) inflater.inflate(R.layout.fragment_base_title, null);
        }
        // Title bar views are looked up again on every call, which also resets the title from
        // getTitle and restores the default back listener.
        initTitleBar();
        contentRoot = rootView.findViewById(R.id.base_content_root);
        ViewGroup contentLayout = contentRoot.findViewById(R.id.base_content);
        // Called on every onCreateView, including when the root view is reused, so the content
        // added by the previous call is cleared first.
        contentLayout.removeAllViews();
        createView(inflater, contentLayout, savedInstanceState);
        return rootView;
    }

    /**
     * Subclasses add their own views into contentView, which is already empty when this runs; the
     * shared root, not their layout, is what onCreateView returns.
     */
    public abstract void createView(LayoutInflater inflate, ViewGroup contentView, Bundle savedInstanceState);

    /**
     * On first use the ViewStub is still in the tree and is inflated; once inflated the stub is
     * gone, so the error view is found by its own id instead. If neither is found, this throws.
     */
    private void initFullScreenErrorView() {
        ViewStub stub = rootView.findViewById(R.id.error_container);
        if (stub != null) {
            View errorRoot = stub.inflate();
            fullScreenErrorView = errorRoot.findViewById(com.mibetro.midrive.base.R.id.fullscreen_error_root);
        } else {
            View child = rootView.findViewById(com.mibetro.midrive.base.R.id.fullscreen_error_root);
            if (child instanceof FullscreenErrorView) {
                fullScreenErrorView = (FullscreenErrorView) child;
            } else {
                throw new RuntimeException("cant find error view container in the layout!");
            }
        }
    }

    private void initTitleBar() {
        appBarLayout = rootView.findViewById(R.id.appbar_layout);
        titleContainer = rootView.findViewById(R.id.title_container);

        titleBar = titleContainer.findViewById(R.id.title_bar);
        returnButton = titleContainer.findViewById(R.id.title_bar_return);
        titleBarTitleContainer = titleContainer.findViewById(com.mibetro.midrive.base.R.id.title_bar_title_container);
        titleText = titleBar.findViewById(R.id.title_bar_title);
        moreButton = titleBar.findViewById(R.id.title_bar_more);
        moreButton1 = titleBar.findViewById(com.mibetro.midrive.base.R.id.title_bar_more1);
        moreButton2 = titleBar.findViewById(com.mibetro.midrive.base.R.id.title_bar_more2);
        nextText = titleBar.findViewById(com.mibetro.midrive.base.R.id.title_bar_next);
        titleBarDivider = titleBar.findViewById(com.mibetro.midrive.base.R.id.title_bar_divider);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedSupport();
            }
        });

        // getTitle returns null here, so the title stays empty unless a subclass overrides it or
        // later calls setTitleText or setTitleResource.
        titleText.setText(getTitle());

        // leave room for the status bar above the title bar
        appBarLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(_mActivity), 0, 0);

        // The bar starts flat; subclasses can raise it through setTitleBarElevation.
        setTitleBarElevation(0f);
    }

    /**
     * Places an equal-weight spacer before the first action and after each action, so two actions
     * give spacer, item, spacer, item, spacer and sit evenly spread. A null or empty array leaves
     * the action container unchanged, including its visibility.
     */
    private void setSelectModeActions(ActionButtonBinder... actions) {
        if (actions != null && actions.length > 0) {
            if (selectModeContainer == null) {
                selectModeContainer = rootView.findViewById(R.id.select_mode_container);
                selectModeActionContainer = rootView.findViewById(R.id.select_mode_action_container);
            }
            selectModeContainer.setVisibility(View.VISIBLE);

            // Cleared first so a repeated startSelectMode replaces earlier actions instead of
            // appending to them.
            selectModeActionContainer.removeAllViews();
            for (int i = 0; i < actions.length; i++) {
                if (i == 0) {
                    View view = new View(_mActivity);
                    selectModeActionContainer.addView(view, new LinearLayout.LayoutParams(0, 1, 1f));
                }
                ActionButtonBinder binder = actions[i];
                View item = LayoutInflater.from(_mActivity).inflate(com.mibetro.midrive.base.R.layout.select_mode_action, selectModeActionContainer, false);
                binder.bind(item,
                        (ImageView) item.findViewById(com.mibetro.midrive.base.R.id.select_mode_action_icon),
                        (TextView) item.findViewById(com.mibetro.midrive.base.R.id.select_mode_action_title));
                selectModeActionContainer.addView(item);
                View view = new View(_mActivity);
                selectModeActionContainer.addView(view, new LinearLayout.LayoutParams(0, 1, 1f));
            }
        }
    }

    private void showSelectModeTitleBar(String title, final ImageVisibilityHelper helper) {
        // INVISIBLE rather than GONE keeps the normal bar's layout space.
        titleBar.setVisibility(View.INVISIBLE);
        // The select bar views are looked up once and cached for later calls.
        if (selectModeTitleBar == null) {
            selectModeTitleBar = rootView.findViewById(com.mibetro.midrive.base.R.id.select_mode_title_bar);
            selectModeCancel = selectModeTitleBar.findViewById(com.mibetro.midrive.base.R.id.select_mode_title_bar_cancel);
            selectModeTitle = selectModeTitleBar.findViewById(com.mibetro.midrive.base.R.id.select_mode_title_bar_title);
            selectModeOption = selectModeTitleBar.findViewById(com.mibetro.midrive.base.R.id.select_mode_title_bar_option);
        }
        selectModeTitleBar.setVisibility(View.VISIBLE);
        selectModeTitle.setText(TextUtils.isEmpty(title) ? "" : title);

        // Listeners are set on every call; the option button reads the callback at click time
        // through getSelectModeCallback, so it uses whatever startSelectMode stored last.
        selectModeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSelectMode();
            }
        });

        if (helper != null) {
            helper.bindImageView(selectModeOption);
        }
        selectModeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickCallback callback = getSelectModeCallback(BaseTitleBarFragment.this);
                callback.onNegative();
            }
        });
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public void hideReturnButton() {
        returnButton.setVisibility(View.INVISIBLE);
    }

    public void hideMoreButton() {
        moreButton.setVisibility(View.GONE);
    }

    public void hideMoreButton1() {
        moreButton1.setVisibility(View.GONE);
    }

    public void hideMoreButton2() {
        moreButton2.setVisibility(View.GONE);
    }

    public void hideNextButton() {
        nextText.setVisibility(View.GONE);
    }

    /**
     * False before select mode was ever started, because the select bar is only looked up then.
     */
    public boolean isSelectModeShowing() {
        return selectModeTitleBar != null && selectModeTitleBar.getVisibility() == View.VISIBLE;
    }

    public void setTitleBarElevation(float elevation) {
        appBarLayout.setTargetElevation(elevation);
        ViewCompat.setElevation(appBarLayout, elevation);
    }

    /**
     * Replaces every child of the title container with the inflated layout and returns it for the
     * caller to fill.
     */
    public View setTitleBarCustomView(@LayoutRes int layoutId) {
        titleBarTitleContainer.removeAllViews();
        View view = LayoutInflater.from(_mActivity).inflate(layoutId, titleBarTitleContainer, false);
        titleBarTitleContainer.addView(view);
        return view;
    }

    public void setTouchEventInterceptor(CustomRootView.TouchEventInterceptor interceptor) {
        contentRoot.setTouchEventInterceptor(interceptor);
    }

    /**
     * Override to supply the title applied on each onCreateView; the default null leaves it empty.
     */
    public String getTitle() {
        return null;
    }

    public void setTitleResource(int titleRid) {
        titleText.setText(titleRid);
    }

    public void setTitleText(CharSequence str) {
        titleText.setText(str);
    }

    public void setTitleColor(int colorValue) {
        titleText.setTextColor(colorValue);
    }

    /**
     * Also shows the button again if hideReturnButton hid it; the existing back listener is kept.
     */
    public void setReturnIcon(@DrawableRes int resId) {
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setImageResource(resId);
    }

    /**
     * Replaces the back listener set in initTitleBar; the next onCreateView puts the default back.
     */
    public void setReturnButton(@DrawableRes int resId, View.OnClickListener listener) {
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setImageResource(resId);
        returnButton.setOnClickListener(listener);
    }

    public void setMoreButton1Enabled(boolean enabled) {
        moreButton1.setEnabled(enabled);
    }

    public void setMoreButton2Enabled(boolean enabled) {
        moreButton2.setEnabled(enabled);
    }

    public void setMoreButtonEnabled(boolean enabled) {
        moreButton.setEnabled(enabled);
    }

    /**
     * A resId of 0 or less keeps the current icon and only sets the listener and shows the button.
     */
    @SuppressLint("ResourceType")
    public void setMoreButton(@DrawableRes int resId, View.OnClickListener listener) {
        if (resId > 0) {
            moreButton.setImageResource(resId);
        }
        moreButton.setOnClickListener(listener);
        moreButton.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ResourceType")
    public void setMoreButton1(@DrawableRes int resId, View.OnClickListener listener) {
        if (resId > 0) {
            moreButton1.setImageResource(resId);
        }
        moreButton1.setOnClickListener(listener);
        moreButton1.setVisibility(View.VISIBLE);
    }

    /**
     * Besides showing the second extra button, sets the title container's left and right padding
     * to 90dp each; hideMoreButton2 does not undo this padding.
     */
    @SuppressLint("ResourceType")
    public void setMoreButton2(@DrawableRes int resId, View.OnClickListener listener) {
        if (resId > 0) {
            moreButton2.setImageResource(resId);
        }
        moreButton2.setOnClickListener(listener);
        moreButton2.setVisibility(View.VISIBLE);

        titleBarTitleContainer.setPadding(DensityUtils.dp2px(90), 0, DensityUtils.dp2px(90), 0);
    }

    /**
     * Null or empty text keeps the current label; the listener is set and the button shown either
     * way.
     */
    public void setNextButton(String text, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            nextText.setText(text);
        }
        nextText.setOnClickListener(listener);
        nextText.setVisibility(View.VISIBLE);
    }

    public void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /**
     * Stores the callback, builds the action row only when binders are given, then swaps in the
     * select title bar; call exitSelectMode to end it.
     */
    public void startSelectMode(final String title, final ClickCallback callback, final ImageVisibilityHelper helper, final ActionButtonBinder... binder) {
        selectModeCallback = callback;

        setSelectModeActions(binder);
        showSelectModeTitleBar(title, helper);
    }

    /**
     * Ignored while select mode is not showing, so a hidden select bar's text is left unchanged.
     */
    public void setSelectModeTitle(String title) {
        if (isSelectModeShowing()) {
            selectModeTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        }
    }

    /**
     * Static accessor used by the option button's listener to read the field when clicked.
     */
    static ClickCallback getSelectModeCallback(BaseTitleBarFragment fragment) {
        return fragment.selectModeCallback;
    }

    /**
     * Requires startSelectMode to have run at least once, since selectModeTitleBar is only looked
     * up there. onPositive fires once per start because the callback is cleared after the call, so
     * a second exit fires nothing.
     */
    public void exitSelectMode() {
        titleBar.setVisibility(View.VISIBLE);
        selectModeTitleBar.setVisibility(View.INVISIBLE);

        if (selectModeContainer != null) {
            selectModeContainer.setVisibility(View.GONE);
        }

        if (selectModeCallback != null) {
            selectModeCallback.onPositive();
            selectModeCallback = null;
        }
    }

    public View getFullScreenErrorContainer() {
        return fullScreenErrorView;
    }

    /**
     * Does nothing once the fragment is detached or its activity is missing or finishing.
     */
    public void goBack() {
        if (!isInValid()) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Can be called when nothing is showing; it then only clears the loading flag.
     */
    public void hideCircleProgress() {
        loading = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void hideFullScreenError() {
        if (fullScreenErrorView != null) {
            fullScreenErrorView.setVisibility(View.GONE);
        }
    }

    public boolean isFullScreenErrorShowing() {
        return fullScreenErrorView != null && fullScreenErrorView.getVisibility() == View.VISIBLE;
    }

    /**
     * Checked before work that needs a live host activity, such as goBack.
     */
    public boolean isInValid() {
        return isDetached() || getActivity() == null || getActivity().isFinishing();
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the fragment weakly so a pending message does not keep it reachable; the
        // no-argument Handler constructor binds it to the looper of the thread running onCreate.
        handler = new WeakActivityHandler(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the error view reference is dropped; the next showFullScreen call runs
        // initFullScreenErrorView again, which finds the already inflated view by id because the
        // stub is gone.
        if (fullScreenErrorView != null) {
            fullScreenErrorView = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (compositeDisposable != null) {
            // Ends the subscriptions added through addDisposable; the same composite is kept, and
            // RxJava disposes anything added to it after this at once.
            compositeDisposable.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item goes through the same back handling as the return button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressedSupport();
            return true;
        }
        return false;
    }

    /**
     * Created in onCreate; post messages here and override handleMessage to receive them.
     */
    public Handler handler;

    public static final String KEY_PARAM1 = "key_param1";
    public static final String KEY_PARAM2 = "key_param2";
    public static final String KEY_PARAM3 = "key_param3";

    /**
     * Empty by default; WeakActivityHandler calls it only while the fragment is still reachable
     * and its activity exists and is not finishing.
     */
    public void handleMessage(Message msg) {
    }

    private static class WeakActivityHandler extends Handler {
        WeakReference<BaseTitleBarFragment> activityRef;

        private WeakActivityHandler(BaseTitleBarFragment fragment) {
            activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) {
                return;
            }
            BaseTitleBarFragment fragment = activityRef.get();
            if (fragment != null) {
                // Messages arriving after the activity is gone or finishing are dropped.
                if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                    return;
                }
                fragment.handleMessage(msg);
            }
        }
    }

    public void showCircleProgress() {
        showCircleProgress(null, true);
    }

    public void showCircleProgress(boolean cancelable) {
        showCircleProgress(null, cancelable);
    }

    public void showCircleProgress(int msg) {
        showCircleProgress(msg, true);
    }

    public void showCircleProgress(int msg, boolean cancelable) {
        showCircleProgress(getString(msg), cancelable);
    }

    public void showCircleProgress(String msg) {
        showCircleProgress(msg, true);
    }

    /**
     * A dialog already showing is dismissed and replaced, so at most one is tracked. Cancelling
     * the dialog, possible only when cancelable is true, finishes the host activity rather than
     * only closing the dialog. Null or empty msg leaves the dialog's default text.
     */
    public void showCircleProgress(String msg, boolean cancelable) {
        loading = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(cancelable);
        DialogCancelListener dialogCancelListener = DialogCancelListener.wrap(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        progressDialog.setOnCancelListener(dialogCancelListener);

        if (!TextUtils.isEmpty(msg)) {
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
        dialogCancelListener.attachTo(progressDialog);

    }

    /**
     * Creates the error view on first use, then passes all arguments to its showError;
     * showFullScreenNetError calls showEmpty instead.
     */
    public void showFullScreenEmptyError(Drawable drawable, @NonNull String desc, String linkTitle, String buttonTitle, View.OnClickListener listener) {
        if (fullScreenErrorView == null) {
            initFullScreenErrorView();
        }
        fullScreenErrorView.showError(drawable, desc, linkTitle, buttonTitle, listener);
    }

    /**
     * Type 0 goes through showFullScreenNetError with the net_error text; any other value goes
     * through showFullScreenEmptyError with the net_empty text. Both use the same icon and no
     * click listener.
     */
    public void showFullScreenError(int fullScreenErrorType) {
        if (fullScreenErrorType == 0)
            showFullScreenNetError(getResources().getDrawable(com.mibetro.midrive.base.R.mipmap.ic_base_net_error), getString(com.mibetro.midrive.base.R.string.net_error), null);
        else {
            showFullScreenEmptyError(getResources().getDrawable(com.mibetro.midrive.base.R.mipmap.ic_base_net_error), getString(com.mibetro.midrive.base.R.string.net_empty), null, null, null);
        }
    }

    /**
     * Same routing as the one-argument form, with the caller's text in place of the string
     * resource.
     */
    public void showFullScreenError(int fullScreenErrorType, @NonNull String desc) {
        if (fullScreenErrorType == 0)
            showFullScreenNetError(getResources().getDrawable(com.mibetro.midrive.base.R.mipmap.ic_base_net_error), desc, null);
        else {
            showFullScreenEmptyError(getResources().getDrawable(com.mibetro.midrive.base.R.mipmap.ic_base_net_error), desc, null, null, null);
        }
    }

    public void showFullScreenError(Drawable drawable, @NonNull String desc) {
        showFullScreenNetError(drawable, desc, null);
    }

    public void showFullScreenNetError(Drawable drawable, @NonNull String desc, View.OnClickListener listener) {
        if (fullScreenErrorView == null) {
            initFullScreenErrorView();
        }
        fullScreenErrorView.showEmpty(drawable, desc, listener);
    }

    /**
     * Shows a toast through ToastManager using the application context rather than the fragment's
     * activity.
     */
    public void showSnack(String msg) {
        ToastManager.getInstance().showToast(BaseApplication.getAppContext(), msg);
    }

    public void showSnack(@StringRes int msg) {
        showSnack(getString(msg));
    }
}
