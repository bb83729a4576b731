/*
 * Base fragment that places each subclass's content inside one shared layout with a title bar, a
 * selection-mode bar and action row, a full-screen error view and a progress dialog. onCreateView
 * inflates the root once and reuses it on later calls, looks up the title bar views, then passes
 * the inner content container to the subclass's createView. After that, subclasses drive the
 * shared chrome through the show, hide and set methods, and the select-mode and error views are
 * looked up only on first use. Subscriptions collected through addDisposable are disposed in
 * onDetach, and the handler made in onCreate delivers messages to handleMessage only while the
 * host activity is alive.
 */
package com.mibetro.midrive.base.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.TypedArray;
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
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.fragmentation.BaseFragment;
import com.mibetro.midrive.base.ui.helper.ActionButtonBinder;
import com.mibetro.midrive.base.ui.helper.ClickCallback;
import com.mibetro.midrive.base.ui.helper.DialogCancelListener;
import com.mibetro.midrive.base.ui.helper.ImageVisibilityHelper;
import com.mibetro.midrive.base.ui.view.FullscreenErrorView;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.ui.widget.CustomRootView;
import com.mibetro.midrive.base.utils.AppLogger;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BaseTitleFragment extends BaseFragment {

    public static final String KEY_PARAM1 = "key_param1";
    public static final String KEY_PARAM2 = "key_param2";
    public static final String KEY_PARAM3 = "key_param3";

    /**
     * Receives subscriptions from addDisposable and is disposed in onDetach; RxJava's
     * CompositeDisposable disposes anything added after that at once.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Survives onDestroyView: onCreateView reuses this inflated hierarchy instead of inflating a
     * new one, so the title and select-mode views keep the text and state they had before.
     */
    private CoordinatorLayout rootView;
    private CustomRootView contentRoot;

    private AppBarLayout appBarLayout;
    private View statusBarView;
    private FrameLayout titleContainer;
    private FrameLayout titleBar;
    private ImageView titleBarReturn;
    private RelativeLayout titleBarTitleContainer;
    private TextView titleBarTitle;
    private LinearLayout titleBarTitle2Container;
    private TextView titleBarTitle2;
    private TextView titleBarTitle2Sub;
    private ImageView titleBarMore;
    private ImageView titleBarMore1;
    private ImageView titleBarMore2;
    private TextView titleBarNext;
    private View titleBarDivider;

    private FrameLayout selectModeTitleBar;
    private ImageView selectModeCancel;
    private TextView selectModeTitle;
    private ImageView selectModeOption;

    private View selectModeContainer;
    private LinearLayout selectModeActionContainer;

    /**
     * Set by enterSelectMode; the option button calls its onNegative, and hideSelectMode calls
     * onPositive once and then clears it.
     */
    private ClickCallback selectModeCallback;

    private FullscreenErrorView fullScreenErrorView;

    /**
     * True from showCircleProgress until hideCircleProgress; read through isLoading.
     */
    private boolean loading;
    ProgressDialog circleProgressDialog;
    /**
     * Made in onCreate as a WeakHandler, so posted messages reach handleMessage only while the
     * fragment and its activity are alive.
     */
    public Handler handler;

    // Forwards messages only while the fragment and its activity are still alive
    private static class WeakHandler extends Handler {
        /**
         * Weak, so a queued message doesn't keep a destroyed fragment from being collected.
         */
        WeakReference<BaseTitleFragment> fragmentRef;

        private WeakHandler(BaseTitleFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            Reference<BaseTitleFragment> ref = fragmentRef;
            if (ref != null) {
                BaseTitleFragment fragment = ref.get();
                // Messages are dropped when the fragment was collected, has no activity, or its
                // activity is finishing.
                if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                    fragment.handleMessage(msg);
                }
            }
        }
    }

    /**
     * Subclasses override this to handle messages sent through handler; the default ignores them.
     */
    public void handleMessage(Message msg){}

    /**
     * A ViewStub leaves the hierarchy after inflate(), so once the retained rootView has inflated
     * it the stub is gone and the error view is found by its own id instead; throws if the layout
     * has neither.
     */
    private void initFullScreenErrorView() {
        ViewStub errorContainer = rootView.findViewById(R.id.error_container);
        if (errorContainer != null) {
            View inflate = errorContainer.inflate();
            fullScreenErrorView = inflate.findViewById(R.id.fullscreen_error_root);
        } else {
            View errorView = rootView.findViewById(R.id.fullscreen_error_root);
            if (errorView instanceof FullscreenErrorView) {
                fullScreenErrorView = (FullscreenErrorView) errorView;
            } else {
                throw new RuntimeException("cant find error view container in the layout!");
            }
        }
    }

    /**
     * Caches the title bar views from the root, makes the return button call goBack, clears the
     * app bar elevation and colours the status bar. It runs on every onCreateView, so it also
     * resets a custom return listener and any non-zero elevation set earlier.
     */
    private void initTitleBar() {
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar_layout);
        statusBarView = rootView.findViewById(R.id.status_bar_view);
        titleContainer = rootView.findViewById(R.id.title_container);
        titleBar = titleContainer.findViewById(R.id.title_bar);
        titleBarReturn = titleContainer.findViewById(R.id.title_bar_return);
        titleBarTitleContainer = titleContainer.findViewById(R.id.title_bar_title_container);
        titleBarTitle = titleBar.findViewById(R.id.title_bar_title);
        titleBarMore = titleBar.findViewById(R.id.title_bar_more);
        titleBarTitle2Container = titleContainer.findViewById(R.id.title_bar_title2_container);
        titleBarTitle2 = titleBarTitle2Container.findViewById(R.id.title_bar_title2);
        titleBarTitle2Sub = titleBarTitle2Container.findViewById(R.id.title_bar_title2_sub);
        titleBarMore1 = titleBar.findViewById(R.id.title_bar_more1);
        titleBarMore2 = titleBar.findViewById(R.id.title_bar_more2);
        titleBarNext = titleBar.findViewById(R.id.title_bar_next);
        titleBarDivider = titleBar.findViewById(R.id.title_bar_divider);
        titleBarReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        setTitleBarElevation(0f);
        TypedArray typedArray = requireActivity().getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.colorPrimary});
        // getColor yields the default 0 when the theme doesn't set colorPrimary, so the app's
        // R.color.colorPrimary is used instead; a themed colour whose int value is 0 also takes
        // this fallback.
        int mPrimaryColor = typedArray.getColor(0, 0);
        if (mPrimaryColor == 0) {
            mPrimaryColor = ContextCompat.getColor(requireActivity(), R.color.colorPrimary);
        }
        // ImmersionBar sizes statusBarView to the system status bar, fills it with the chosen
        // colour and asks for dark status bar icons.
        ImmersionBar.with(this).statusBarView(statusBarView).fitsSystemWindows(true).statusBarColorInt(mPrimaryColor).statusBarDarkFont(true).init();
    }

    /**
     * Subclasses add their views into container, which is the inner base_content group rather than
     * the root; called on each onCreateView, including when the root is reused, and given the
     * saved instance state.
     */
    public abstract void createView(LayoutInflater inflater, ViewGroup container, Bundle savedVedBundle);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakHandler(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // A reused root may still be attached to an earlier container; a View can have only one
        // parent, so it is removed first, otherwise adding it again would throw
        // IllegalStateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                AppLogger.debug(String.format("onCreateView remove %s", this.getClass().getSimpleName()));
                parent.removeView(rootView);
            }
        } else {
            AppLogger.debug(String.format("onCreateView inflate %s", this.getClass().getSimpleName()));
            // Inflated without a parent, so the root takes its layout params from the container it
            // is later added to.
            rootView = (CoordinatorLayout) inflater.inflate(R.layout.fragment_base_title, null);
        }
        initTitleBar();
        contentRoot = rootView.findViewById(R.id.base_content_root);

        ViewGroup content = contentRoot.findViewById(R.id.base_content);
        createView(inflater, content, bundle);

        return rootView;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public void hideTitleContainer() {
        this.titleContainer.setVisibility(View.GONE);
    }

    public void hideTitleBarReturn() {
        // INVISIBLE rather than GONE keeps the button's space, so neighbouring views keep their
        // positions.
        this.titleBarReturn.setVisibility(View.INVISIBLE);
    }

    public void hideTitleBarMore() {
        this.titleBarMore.setVisibility(View.GONE);
    }

    public void hideTitleBarMore1() {
        this.titleBarMore1.setVisibility(View.GONE);
    }

    public void hideTitleBarMore2() {
        this.titleBarMore2.setVisibility(View.GONE);
    }

    public void hideTitleBarNext() {
        this.titleBarNext.setVisibility(View.GONE);
    }

    /**
     * Stays false until select mode is first entered, because selectModeTitleBar is looked up only
     * then.
     */
    public boolean isSelectModeShowing() {
        return selectModeTitleBar != null && selectModeTitleBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets both the AppBarLayout's target elevation and the view elevation so the two stay in
     * step.
     */
    public void setTitleBarElevation(float elevation) {
        appBarLayout.setTargetElevation(elevation);
        ViewCompat.setElevation(appBarLayout, elevation);
    }

    public void setTouchEventInterceptor(CustomRootView.TouchEventInterceptor touchEventInterceptor) {
        contentRoot.setTouchEventInterceptor(touchEventInterceptor);
    }

    /**
     * Replaces whatever the title area holds with the given layout and returns it for the caller
     * to fill in; inflating against the parent with attachToRoot false gives it matching layout
     * params before addView.
     */
    public View setTitleBarContent(@LayoutRes int resId) {
        titleBarTitleContainer.removeAllViews();
        View inflate = LayoutInflater.from(_mActivity).inflate(resId, titleBarTitleContainer, false);
        titleBarTitleContainer.addView(inflate);
        return inflate;
    }

    public void setTitle(int resTitle) {
        titleBarTitle.setText(resTitle);
    }

    public void setTitle(CharSequence title) {
        titleBarTitle.setText(title);
    }

    /**
     * Shows the two-line title block in place of the normal title area; both colours are colour
     * ints passed to setTextColor, not resource ids.
     */
    public void setTitle2(String title, int titleColor, String subTitle, int subTitleColor) {
        titleBarTitle2Container.setVisibility(View.VISIBLE);
        titleBarTitleContainer.setVisibility(View.GONE);
        titleBarTitle2.setText(title);
        titleBarTitle2Sub.setText(subTitle);
        titleBarTitle2.setTextColor(titleColor);
        titleBarTitle2Sub.setTextColor(subTitleColor);
    }

    public void setTitleColor(int color) {
        titleBarTitle.setTextColor(color);
    }

    public void setTitleBarReturnIcon(@DrawableRes int resId) {
        // Made visible again because hideTitleBarReturn may have set it INVISIBLE.
        this.titleBarReturn.setVisibility(View.VISIBLE);
        this.titleBarReturn.setImageResource(resId);
    }

    /**
     * Replaces the default goBack listener until initTitleBar runs again on the next onCreateView.
     */
    public void setTitleBarReturn(@DrawableRes int resId, View.OnClickListener onClickListener) {
        this.titleBarReturn.setVisibility(View.VISIBLE);
        this.titleBarReturn.setImageResource(resId);
        this.titleBarReturn.setOnClickListener(onClickListener);
    }

    public void setTitleBarMore1Enabled(boolean enabled) {
        this.titleBarMore1.setEnabled(enabled);
    }

    public void setTitleBarMore2Enabled(boolean enabled) {
        this.titleBarMore2.setEnabled(enabled);
    }

    public void setTitleBarMoreEnabled(boolean enabled) {
        this.titleBarMore.setEnabled(enabled);
    }

    public void showTitleContainer() {
        this.titleContainer.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ResourceType")
    public void setTitleBarMoreIcon(@DrawableRes int resId, View.OnClickListener clickListener) {
        // A resId of 0 or below keeps the current icon but still sets the listener and shows the
        // button; the lint suppression covers comparing a resource id with a number.
        if (resId > 0) {
            titleBarMore.setImageResource(resId);
        }
        titleBarMore.setOnClickListener(clickListener);
        titleBarMore.setVisibility(View.VISIBLE);
    }

    public void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    @SuppressLint("ResourceType")
    public void setTitleBarMore1Icon(@DrawableRes int resId, View.OnClickListener clickListener) {
        if (resId > 0) {
            titleBarMore1.setImageResource(resId);
        }
        titleBarMore1.setOnClickListener(clickListener);
        titleBarMore1.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ResourceType")
    public void setTitleBarMore2Icon(@DrawableRes int resId, View.OnClickListener clickListener) {
        if (resId > 0) {
            titleBarMore2.setImageResource(resId);
        }
        titleBarMore2.setOnClickListener(clickListener);
        titleBarMore2.setVisibility(View.VISIBLE);
    }

    public void setTitleBarNext(String text, View.OnClickListener onClickListener) {
        // Null or empty text keeps the current label while still setting the listener and showing
        // the button.
        if (!TextUtils.isEmpty(text)) {
            titleBarNext.setText(text);
        }
        titleBarNext.setOnClickListener(onClickListener);
        titleBarNext.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the bottom action row from the binders; with none it returns before showing the
     * row, though enterSelectMode still swaps the title bar. Each button has a zero-width,
     * weight-1 spacer on both sides: for two binders the row is spacer, button, spacer, button,
     * spacer, so three spacers split the spare width equally.
     */
    private void showSelectMode(ActionButtonBinder... binders) {
        if (binders == null || binders.length <= 0) {
            return;
        }
        if (selectModeContainer == null) {
            selectModeContainer = rootView.findViewById(R.id.select_mode_container);
            selectModeActionContainer = rootView.findViewById(R.id.select_mode_action_container);
        }
        selectModeContainer.setVisibility(View.VISIBLE);
        // Clears buttons left from a previous select mode before adding the new ones.
        selectModeActionContainer.removeAllViews();
        for (int i = 0; i < binders.length; i++) {
            if (i == 0) {
                View wSpace = new View(_mActivity);
                selectModeActionContainer.addView(wSpace, new LinearLayout.LayoutParams(0, 1, 1f));
            }
            ActionButtonBinder binder = binders[i];
            View inflate = LayoutInflater.from(_mActivity).inflate(R.layout.select_mode_action, selectModeActionContainer, false);
            // Each binder fills its own freshly inflated item through the item view, its icon and
            // its title.
            binder.bind(inflate, (ImageView) inflate.findViewById(R.id.select_mode_action_icon), (TextView) inflate.findViewById(R.id.select_mode_action_title));
            selectModeActionContainer.addView(inflate);
            View wSpace = new View(_mActivity);
            selectModeActionContainer.addView(wSpace, new LinearLayout.LayoutParams(0, 1, 1f));
        }
    }

    /**
     * Restores the normal title bar and hides the select-mode views; it expects enterSelectMode to
     * have run, since selectModeTitleBar is set only there. The callback is cleared after
     * onPositive, so a second hide doesn't report again.
     */
    public void hideSelectMode() {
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

    private void showSelectModeTitleBar(String title, final ImageVisibilityHelper imageVisibilityHelper) {
        // INVISIBLE rather than GONE keeps the normal bar's space in the layout while the
        // select-mode bar is shown.
        titleBar.setVisibility(View.INVISIBLE);
        if (selectModeTitleBar == null) {
            selectModeTitleBar = rootView.findViewById(R.id.select_mode_title_bar);
            selectModeCancel = selectModeTitleBar.findViewById(R.id.select_mode_title_bar_cancel);
            selectModeTitle = selectModeTitleBar.findViewById(R.id.select_mode_title_bar_title);
            selectModeOption = selectModeTitleBar.findViewById(R.id.select_mode_title_bar_option);
        }
        selectModeTitleBar.setVisibility(View.VISIBLE);
        // Null or empty titles show as empty text.
        selectModeTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        selectModeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelectMode();
            }
        });
        // Without a helper the option image keeps whatever state it had.
        if (imageVisibilityHelper != null) {
            imageVisibilityHelper.bindImageView(selectModeOption);
        }
        selectModeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option reports onNegative and leaves select mode open; only cancel or
                // hideSelectMode closes it.
                selectModeCallback.onNegative();
            }
        });
    }

    /**
     * Does nothing when select mode isn't showing.
     */
    public void setSelectModeTitle(String title) {
        if (isSelectModeShowing()) {
            selectModeTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        }
    }

    public View getFullScreenErrorContainer() {
        return fullScreenErrorView;
    }

    public void goBack() {
        // No-op once the fragment is detached or its activity is gone or finishing; otherwise back
        // goes through _mActivity's onBackPressedSupport.
        if (isInValid())
            return;

        _mActivity.onBackPressedSupport();
    }

    public void hideCircleProgress() {
        // With no dialog showing this only clears loading.
        this.loading = false;
        if (circleProgressDialog != null) {
            circleProgressDialog.dismiss();
            circleProgressDialog = null;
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

    public boolean isInValid() {
        return isDetached() || getActivity() == null || getActivity().isFinishing();
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (fullScreenErrorView != null) {
            // The retained rootView still holds the inflated error view, so the next show call
            // re-finds it through initFullScreenErrorView's lookup by id.
            fullScreenErrorView = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Disposed on detach rather than when the view is destroyed, so subscriptions outlive a
        // view rebuilt while the fragment stays attached.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item acts like the return button; other items return false so other handlers
        // may take them.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return false;
    }

    /**
     * The overloads default to no message and a cancelable dialog.
     */
    public void showCircleProgress() {
        showCircleProgress(null, true);
    }

    public void showCircleProgress(boolean cancel) {
        showCircleProgress(null, cancel);
    }

    public void showCircleProgress(int messageId) {
        showCircleProgress(messageId, true);
    }

    public void showCircleProgress(String message) {
        showCircleProgress(message, true);
    }

    public void showCircleProgress(int messageId, boolean cancel) {
        showCircleProgress(getString(messageId), cancel);
    }

    /**
     * Dismisses any dialog already shown so only one exists, then builds a new one; loading stays
     * true until hideCircleProgress. A cancelled dialog finishes the host activity, not just the
     * dialog.
     */
    public void showCircleProgress(String message, boolean cancel) {
        this.loading = true;
        if (circleProgressDialog != null) {
            circleProgressDialog.dismiss();
            circleProgressDialog = null;
        }

        circleProgressDialog = new ProgressDialog(getContext());
        circleProgressDialog.setCancelable(cancel);
        DialogCancelListener cancelListener = DialogCancelListener.wrap(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        circleProgressDialog.setOnCancelListener(cancelListener);

        // An empty message keeps the dialog's own default text.
        if (!TextUtils.isEmpty(message)) {
            circleProgressDialog.setMessage(message);
        }
        circleProgressDialog.show();
        cancelListener.attachTo(circleProgressDialog);
    }

    /**
     * Looks up the error view on first use; this path calls showError, with an optional subtitle
     * and action button.
     */
    public void showFullScreenEmptyError(Drawable icon, @NonNull String title, String subtitle, String doActionText, View.OnClickListener doActionListener) {
        if (fullScreenErrorView == null) {
            initFullScreenErrorView();
        }
        fullScreenErrorView.showError(icon, title, subtitle, doActionText, doActionListener);
    }

    /**
     * errorType 0 shows net_error through showEmpty; any other value shows net_empty through
     * showError with no subtitle or action, both with the same icon. For example,
     * showFullScreenError(1) shows net_empty with no button.
     */
    public void showFullScreenError(int errorType) {
        if (errorType == 0) {
            showFullScreenNetError(getResources().getDrawable(R.mipmap.ic_base_net_error), getString(R.string.net_error), null);
        } else {
            showFullScreenEmptyError(getResources().getDrawable(R.mipmap.ic_base_net_error), getString(R.string.net_empty), null, null, null);
        }
    }

    /**
     * Same choice on errorType as showFullScreenError(int), but with the caller's title.
     */
    public void showFullScreenError(int errorType, @NonNull String title) {
        if (errorType == 0) {
            showFullScreenNetError(getResources().getDrawable(R.mipmap.ic_base_net_error), title, null);
        } else {
            showFullScreenEmptyError(getResources().getDrawable(R.mipmap.ic_base_net_error), title, null, null, null);
        }
    }

    /**
     * Same as errorType 0 but with the caller's icon and no click listener.
     */
    public void showFullScreenError(Drawable icon, @NonNull String title) {
        showFullScreenNetError(icon, title, null);
    }

    /**
     * Looks up the error view on first use; this path calls showEmpty with an optional listener.
     */
    public void showFullScreenNetError(Drawable icon, @NonNull String title, View.OnClickListener listener) {
        if (fullScreenErrorView == null) {
            initFullScreenErrorView();
        }
        fullScreenErrorView.showEmpty(icon, title, listener);
    }

    public void showSnack(@StringRes int messageId) {
        showSnack(getString(messageId));
    }

    /**
     * Shown as a toast with the application context, so display doesn't depend on the fragment's
     * activity; the resource overload still needs the fragment attached for getString.
     */
    public void showSnack(String message) {
        ToastManager.getInstance().showToast(BaseApplication.getAppContext(), message);
    }

    /**
     * Stores the callback first so cancel and option clicks see it, then builds the action row and
     * swaps in the select-mode title bar. Calling it again while showing replaces the callback
     * without calling the old one's onPositive.
     */
    public void enterSelectMode(String title, ClickCallback callback, ImageVisibilityHelper imageVisibilityHelper, ActionButtonBinder... binders) {
        this.selectModeCallback = callback;
        showSelectMode(binders);
        showSelectModeTitleBar(title, imageVisibilityHelper);
    }

}
