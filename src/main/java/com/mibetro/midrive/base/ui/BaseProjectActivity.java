/*
 * Wraps every screen in one shared base layout with an app bar, title bar, status bar view,
 * content area and a lazily found error view, and sends a subclass's own content into the
 * base_content area. onCreate has to run before anything else: it sets the base layout, stores the
 * view references and the inflater, and registers a local broadcast receiver. The setContentView
 * overrides, title and icon setters, dialogs and select-mode methods all use those stored fields.
 * Screens close one another through sendFinishBroadcast, which each live instance checks against
 * its own class name. A result set with setKeptResult survives re-creation, and RxJava
 * subscriptions added with addDisposable are disposed in onDestroy.
 */
package com.mibetro.midrive.base.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.helper.ActionButtonBinder;
import com.mibetro.midrive.base.ui.helper.ClickCallback;
import com.mibetro.midrive.base.ui.helper.DialogCancelListener;
import com.mibetro.midrive.base.ui.helper.ImageVisibilityHelper;
import com.mibetro.midrive.base.ui.view.FullscreenErrorView;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.ui.view.SnackDialog;
import com.mibetro.midrive.base.ui.widget.CustomRootView;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;

public class BaseProjectActivity extends CustomActivity {

    private CustomRootView rootView;
    private AppBarLayout appbarLayout;

    private View titleContainer;

    private TextView titleBarTitle;
    private RelativeLayout titleBarTitleContainer;
    private TextView titleBarNext;

    private LinearLayout titleBarTitle2Container;
    private TextView titleBarTitle2;
    private TextView titleBarTitle2Sub;

    private View titleBar;
    private View titleBarDivider;

    private ImageView titleBarReturn;
    private ImageView titleBarMore;
    private ImageView titleBarMore1;
    private ImageView titleBarMore2;

    private ImageView selectModeTitleBarCancel;
    private TextView selectModeTitle;
    private ImageView selectModeOption;

    private LinearLayout selectModeActionContainer;

    private RelativeLayout baseContent;

    private FullscreenErrorView errorView;

    private LoadingDialog loadingDialog;
    /**
     * Holds at most one dialog, because showProgressDialog dismisses and replaces any earlier one.
     */
    ProgressDialog progressDialog;

    private View statusBarView;

    private View coordinatorLayout;

    private FrameLayout selectModeTitleBar;

    private View selectModeContainer;

    /**
     * Set by enterSelectMode. exitSelectMode calls onPositive and then clears it, and the
     * select-mode option icon calls onNegative.
     */
    private ClickCallback selectModeCallback;

    private LayoutInflater layoutInflater;

    /**
     * The result last set through setKeptResult. A screen that Android makes again (rotation,
     * process death) starts with no result, so this is kept in the saved state and set again.
     */
    private Bundle keptResult;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Tracks the show and hide calls, not the dialog itself: only hideProgressDialog sets it back
     * to false.
     */
    private boolean progressShowing;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only reaches instances between
     * those two calls.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mibetro.midrive.finish.activity".equals(intent.getAction())) {
                ArrayList<String> activities = intent.getStringArrayListExtra("activities");
                boolean isRes = intent.getBooleanExtra("flag", false);
                String thisClass;
                // A CommonBaseActivity is matched by the class of the fragment it hosts, not by
                // its own class. Its getFragmentClass is null when no fragment loaded, and the
                // empty check below then leaves it open.
                if (BaseProjectActivity.this instanceof CommonBaseActivity) {
                    thisClass = ((CommonBaseActivity) BaseProjectActivity.this).getFragmentClass();
                } else {
                    thisClass = BaseProjectActivity.this.getClass().getName();
                }
                // flag 为 true 时关闭列表中的页面，否则关闭列表之外的页面
                if (activities != null && !TextUtils.isEmpty(thisClass)) {
                    if (activities.contains(thisClass)) {
                        if (isRes) {
                            BaseProjectActivity.this.finish();
                        }
                    } else {
                        if (!isRes) {
                            BaseProjectActivity.this.finish();
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onBackPressedSupport() {
        // While select mode is showing, Back only leaves select mode and keeps the screen open.
        if (isSelectModeShowing()) {
            exitSelectMode();
        } else {
            super.onBackPressedSupport();
        }
    }

    public boolean isProgressShowing() {
        return progressShowing;
    }

    /**
     * Keeps only the bits of value 48 and is true only when exactly the 32 bit remains. For
     * example, 0x21 & 48 = 32 gives true, and 0x11 & 48 = 16 gives false.
     */
    public boolean isNightMode(int config) {
        return (config & 48) == 32;
    }

    /**
     * 设置具体的包装的根布局内容布局（区别于{@link #setContentView(int)}，会把其置入初始化好的 base_content layout
     * 中)
     *
     * @param layoutId 要具体显示的内容布局R.layout
     */
    public void setContentViewRaw(@LayoutRes int layoutId) {
        // Calls the platform setContentView, which replaces the whole base layout. The title bar
        // and content fields set in onCreate still point at the views that were replaced.
        super.setContentView(layoutId);
    }

    public void setReturnIcon(@DrawableRes int drawableId) {
        titleBarReturn.setVisibility(View.VISIBLE);
        titleBarReturn.setImageResource(drawableId);
    }

    public void setReturnIcon(@DrawableRes int drawableId, View.OnClickListener listener) {
        titleBarReturn.setVisibility(View.VISIBLE);
        titleBarReturn.setImageResource(drawableId);
        titleBarReturn.setOnClickListener(listener);
    }

    public void hideReturnButton() {
        titleBarReturn.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("ResourceType")
    public void setMoreIcon(@DrawableRes int drawableId, View.OnClickListener listener) {
        // Skips ids of 0 or less, so a caller can change only the listener and keep the current
        // image.
        if (drawableId > 0) {
            titleBarMore.setImageResource(drawableId);
        }
        titleBarMore.setOnClickListener(listener);
        titleBarMore.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ResourceType")
    public void setMoreItem1Icon(@DrawableRes int drawableId, View.OnClickListener listener) {
        if (drawableId > 0) {
            titleBarMore1.setImageResource(drawableId);
        }
        titleBarMore1.setOnClickListener(listener);
        titleBarMore1.setVisibility(View.VISIBLE);
    }

    public void setMoreItem1Enabled(boolean enabled) {
        titleBarMore1.setEnabled(enabled);
    }

    public void setMoreItem1Enable(boolean enable) {
        titleBarMore1.setEnabled(enable);
    }

    public void setMoreItem2Enabled(boolean enabled) {
        titleBarMore2.setEnabled(enabled);
    }

    @SuppressLint("ResourceType")
    public void setMoreItem2Icon(@DrawableRes int drawableId, View.OnClickListener listener) {
        if (drawableId > 0) {
            titleBarMore2.setImageResource(drawableId);
        }
        titleBarMore2.setOnClickListener(listener);
        titleBarMore2.setVisibility(View.VISIBLE);
        // Showing the second extra icon widens the title's side padding from 45dp to 90dp on both
        // sides. hideMoreItem2 sets it back to 45dp.
        titleBarTitleContainer.setPadding(DensityUtils.dp2px(90), 0, DensityUtils.dp2px(90), 0);
    }

    public void setMoreEnabled(boolean enabled) {
        titleBarMore.setEnabled(enabled);
    }

    protected BaseFragment navigateToFragment(int containerViewId, String path, Bundle bundle) {
        BaseFragment baseFragment = null;
        // Resolves the fragment through an ARouter path. A BaseFragment is loaded as the root
        // unless findFragment already has one of the same class. Any other result shows a message,
        // finishes the screen and returns null. The new instance is returned even when it was not
        // loaded.
        Object object = ARouter.getInstance().build(path).with(bundle).navigation();
        if (object instanceof BaseFragment) {
            baseFragment = (BaseFragment) object;
            if (findFragment(baseFragment.getClass()) == null) {
                loadRootFragment(containerViewId, baseFragment);
            }
        } else {
            showSnackById(R.string.common_page_not_find);
            finish();
        }
        return baseFragment;
    }

    public View getFocusedView() {
        return baseContent.findFocus();
    }

    public void hideMore() {
        titleBarMore.setVisibility(View.GONE);
    }

    public void hideMoreItem1() {
        titleBarMore1.setVisibility(View.GONE);
    }

    public void hideMoreItem2() {
        titleBarMore2.setVisibility(View.GONE);
        titleBarTitleContainer.setPadding(DensityUtils.dp2px(45), 0, DensityUtils.dp2px(45), 0);
    }

    public void setNextButton(String text, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            titleBarNext.setText(text);
        }
        titleBarNext.setOnClickListener(listener);
        titleBarNext.setVisibility(View.VISIBLE);
    }

    public void hideNext() {
        titleBarNext.setVisibility(View.GONE);
    }

    public void addAppbarItem(View childView) {
        appbarLayout.addView(childView, new AppBarLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Called lazily by the error and loading methods while errorView is null. After a ViewStub
     * inflates, findViewById can no longer find the stub, so any later lookup goes to the inflated
     * view under rootView. If neither is present, it throws.
     */
    private void initErrorView() {
        // 如果页面布局里面有 id 为 @+id/error_container 的 ViewStub，需要先 inflate
        ViewStub errorViewStub = findViewById(R.id.error_container);
        if (errorViewStub != null) {
            errorView = errorViewStub.inflate().findViewById(R.id.fullscreen_error_root);
        } else {
            View fullscreenErrorView = rootView.findViewById(R.id.fullscreen_error_root);
            if (fullscreenErrorView != null && fullscreenErrorView instanceof FullscreenErrorView) {
                errorView = (FullscreenErrorView) fullscreenErrorView;
            } else {
                throw new RuntimeException("cant find error view container in the layout!");
            }
        }
    }

    /**
     * Needs the base layout to be set already. onCreate assigns statusBarView before calling this,
     * because applyImmersiveStatusBar at the end uses it.
     */
    private void initTitleBar() {
        titleContainer = findViewById(R.id.title_container);
        titleBar = findViewById(R.id.title_bar);
        titleBarReturn = findViewById(R.id.title_bar_return);
        titleBarTitleContainer = findViewById(R.id.title_bar_title_container);
        titleBarTitle = findViewById(R.id.title_bar_title);
        titleBarMore = findViewById(R.id.title_bar_more);
        titleBarMore1 = findViewById(R.id.title_bar_more1);
        titleBarMore2 = findViewById(R.id.title_bar_more2);
        //设置下一步
        titleBarNext = findViewById(R.id.title_bar_next);
        titleBarDivider = findViewById(R.id.title_bar_divider);
        titleBarReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Starts from the activity's current title until setTitle changes it.
        titleBarTitle.setText(getTitle());

        titleBarTitle2Container = findViewById(R.id.title_bar_title2_container);
        titleBarTitle2 = findViewById(R.id.title_bar_title2);
        titleBarTitle2Sub = findViewById(R.id.title_bar_title2_sub);
        applyImmersiveStatusBar();
    }

    /**
     * Reads colorPrimary from the theme. A color of 0 falls back to R.color.colorPrimary. The
     * status bar then gets that color with dark icons.
     */
    public void applyImmersiveStatusBar() {
        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{android.R.attr
                .colorPrimary});
        int color = typedArray.getColor(0, 0);
        if (color == 0) {
            color = ContextCompat.getColor(this, R.color.colorPrimary);
        }
        ImmersionBar.with(this).statusBarView(statusBarView)
                .fitsSystemWindows(true).statusBarColorInt(color)
                .statusBarDarkFont(true).init();
    }

    public void setTouchEventInterceptor(CustomRootView.TouchEventInterceptor touchEventInterceptor) {
        rootView.setTouchEventInterceptor(touchEventInterceptor);
    }

    public void setRootTouchEventInterceptor(CustomRootView.TouchEventInterceptor touchEventInterceptor) {
        rootView.setTouchEventInterceptor(touchEventInterceptor);
    }

    /**
     * Sets both the AppBarLayout target elevation and the view elevation. onCreate passes 0, so
     * the app bar starts flat.
     */
    public void setToolbarElevation(float height) {
        appbarLayout.setTargetElevation(height);
        ViewCompat.setElevation(appbarLayout, height);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item acts as Back. Every other item returns false without calling super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    public View setTitleBarContent(@LayoutRes int layoutId) {
        // Removes every view in the title container and puts the given layout in their place. The
        // inflate call takes the container as parent for layout params but does not attach, so
        // addView attaches it exactly once.
        titleBarTitleContainer.removeAllViews();
        View view = LayoutInflater.from(this).inflate(layoutId, titleBarTitleContainer, false);
        titleBarTitleContainer.addView(view);
        return view;
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        titleBarTitle.setText(titleId);
        // Setting a title always switches back to the single-line title and hides the two-line
        // container.
        titleBarTitle2Container.setVisibility(View.GONE);
        titleBarTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleBarTitle.setText(title);
        titleBarTitle2Container.setVisibility(View.GONE);
        titleBarTitle.setVisibility(View.VISIBLE);
    }

    public void setSubtitle(String subTitle) {
        // Reads the single-line text before switching, so the current title becomes the upper line
        // of the two-line title.
        setSecondTitle(titleBarTitle.getText().toString());
        titleBarTitle2Sub.setText(subTitle);
    }

    public void setSecondTitle(String title) {
        titleBarTitle.setVisibility(View.GONE);
        titleBarTitle2Container.setVisibility(View.VISIBLE);
        titleBarTitle2.setText(title);
    }

    public void setTitleBarBackground(@ColorInt int titleBarColor) {
        titleBar.setBackgroundColor(titleBarColor);
    }

    public void setTitleColor(int titleColor) {
        // Also forwards the color to the platform title, then applies it to the custom title text.
        super.setTitleColor(titleColor);
        titleBarTitle.setTextColor(titleColor);
    }

    public void hideDivider() {
        titleBarDivider.setVisibility(View.GONE);
    }

    public void showDivider() {
        titleBarDivider.setVisibility(View.VISIBLE);
    }

    public void setDividerColor(@ColorInt int dividerColor) {
        titleBarDivider.setVisibility(View.VISIBLE);
        titleBarDivider.setBackgroundColor(dividerColor);
    }

    /**
     * lightMode gives dark text and the ic_home icon; otherwise the text is white and the icon is
     * ic_home_light. The divider is always hidden.
     */
    public void applyTheme(boolean lightMode, @ColorInt int background) {
        hideDivider();
        titleContainer.setBackgroundColor(background);

        appbarLayout.setBackgroundColor(background);
        titleBarReturn.setImageResource(lightMode ? R.drawable.ic_home : R.drawable
                .ic_home_light);
        titleBarTitle.setTextColor(getResources().getColor(lightMode ? R.color.textColorPrimary
                : R.color.white));
        titleBarNext.setTextColor(getResources().getColor(lightMode ? R.color.textColorPrimary
                : R.color.white));
    }

    public void setRecordState(boolean isLight, @ColorInt int background) {
        applyTheme(isLight, background);
        // Light mode also turns the status bar icons dark, so they stay readable on the light
        // background.
        ImmersionBar.with(this).statusBarDarkFont(isLight)
                .init();
    }

    public void setTitleBarColors(@ColorInt int titleBarColor) {
        setTitleBarBackground(titleBarColor);
        setStatusBarColor2(titleBarColor);
        // statusBarView comes from the base layout and may be absent, hence the null check.
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(titleBarColor);
        }
    }

    public void setStatusBarColor2(@ColorInt int titleBarColor) {
        getWindow().setStatusBarColor(titleBarColor);
    }

    /**
     * Switches to the two-line title but leaves the upper line as it is, unlike setSubtitle.
     */
    public void showSubtitle(String subTitle2) {
        titleBarTitle.setVisibility(View.GONE);
        titleBarTitle2Container.setVisibility(View.VISIBLE);
        titleBarTitle2Sub.setText(subTitle2);
    }

    public void setTitleBarHorizontalPadding(int padding) {
        titleBarTitleContainer.setPadding(padding, 0, padding, 0);
    }

    public void setSubtitleColor(@ColorInt int color) {
        titleBarTitle.setVisibility(View.GONE);
        titleBarTitle2Container.setVisibility(View.VISIBLE);
        titleBarTitle2Sub.setTextColor(color);
    }

    public void hideTitleContainer() {
        titleContainer.setVisibility(View.GONE);
    }

    public void showTitleContainer() {
        titleContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setContentView(@LayoutRes int layoutId) {
        // Inflates into base_content, below the title bar. layoutInflater is only set in onCreate,
        // so subclasses must call this after super.onCreate.
        layoutInflater.inflate(layoutId, baseContent, true);
    }

    public void setSuperContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        // Adds without removing anything, so each call stacks another full-size child in
        // base_content.
        baseContent.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showProgressDialog() {
        showProgressDialog(null);
    }

    public void showToast(String error) {
        SnackDialog snackDialog = new SnackDialog(this);
        snackDialog.setCancelable(false);
        snackDialog.setMessageText(error);
        // Cannot be dismissed by the user and closes after 1500 ms.
        snackDialog.showForDuration(1500L);
    }

    /**
     * Only one progress dialog exists at a time. Cancelling it, for example with Back, finishes
     * the whole activity.
     */
    public void showProgressDialog(String msg) {
        progressShowing = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        DialogCancelListener listener = DialogCancelListener.wrap(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                BaseProjectActivity.this.finish();
            }
        });
        progressDialog.setOnCancelListener(listener);
        if (!TextUtils.isEmpty(msg)) {
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
        // The wrapped listener is attached only after show().
        listener.attachTo(progressDialog);
    }

    public void hideProgressDialog() {
        progressShowing = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Replaces any loading dialog already open, so repeated calls never stack dialogs.
     */
    public void showLoadingDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void hideAppbar() {
        appbarLayout.setVisibility(View.GONE);
    }

    public void showAppbar() {
        appbarLayout.setVisibility(View.VISIBLE);
    }

    public void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    public void showNetError(int errCode, @NonNull String msg) {
        // Code 0 shows the empty-style view with no retry action. Any other code shows the
        // error-style view with no sub text or action.
        if (errCode == 0) {
            showError(getResources().getDrawable(R.mipmap.ic_base_net_error), msg, null);
        } else {
            showErrorView(getResources().getDrawable(R.mipmap.ic_base_net_error), msg, null, null, null);
        }
    }

    public void showNetStatusError(int errCode) {
        if (errCode == 0) {
            // Code 0 shows the net_error text. Other codes show the net_empty text in the error
            // style.
            showError(getResources().getDrawable(R.mipmap.ic_base_net_error), getString(R.string.net_error), null);
        } else {
            showErrorView(getResources().getDrawable(R.mipmap.ic_base_net_error), getString(R.string.net_empty), null, null, null);
        }
    }

    public void showError(Drawable icon, @NonNull String info, View.OnClickListener retryListener) {
        if (errorView == null) {
            initErrorView();
        }
        // showEmpty draws the empty-style state; showErrorView below uses showError for the error
        // style.
        errorView.showEmpty(icon, info, retryListener);
    }

    public void showErrorView(Drawable icon, @NonNull String errInfo, String subInfo, String actionText, View.OnClickListener actionListener) {
        if (errorView == null) {
            initErrorView();
        }
        errorView.showError(icon, errInfo, subInfo, actionText, actionListener);
    }

    public void showErrorState(Drawable icon, @NonNull String info) {
        showError(icon, info, null);
    }

    public void showLoadingState(Drawable icon, @NonNull String info) {
        if (errorView == null) {
            initErrorView();
        }
        errorView.showLoading(icon, info);
    }

    public void showRefreshing() {
        if (errorView == null) {
            initErrorView();
        }
        // Shows the loading state with no icon and the refreshing text.
        showLoadingState(null, getString(R.string.cube_ptr_refreshing));
    }

    public void hideErrorView() {
        // Does nothing if no error view was ever shown, because errorView is found lazily.
        if (errorView != null)
            errorView.setVisibility(View.GONE);
    }

    public void setupWindowInsets(View v) {
        if (v == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(v, BaseProjectActivity::applyBottomInset);
        // Asks for insets right away instead of waiting for the next pass.
        ViewCompat.requestApplyInsets(v);
    }

    private static WindowInsetsCompat applyBottomInset(View v, WindowInsetsCompat insets) {
        // Replaces only the bottom padding with the system bars' bottom inset. For example, a 48px
        // bar gives 48px bottom padding, and the view's own bottom padding is lost. The insets are
        // returned unconsumed, so child views still receive them.
        int bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
        v.setPadding(
                v.getPaddingLeft(),
                v.getPaddingTop(),
                v.getPaddingRight(),
                bottom);
        return insets;
    }

    public void enterSelectMode(String title, ClickCallback positiveCallBack, ImageVisibilityHelper imageVisibilityHelper, ActionButtonBinder... actionButtonBinders) {
        // Stores the callback before building views, because the option icon's listener reads it.
        selectModeCallback = positiveCallBack;
        showSelectModeActions(actionButtonBinders);
        showSelectModeTitleBar(title, imageVisibilityHelper);
    }

    private void showSelectModeActions(ActionButtonBinder... actionButtonBinders) {
        // With null or no binders, the action bar is left exactly as it was.
        if (actionButtonBinders != null && actionButtonBinders.length > 0) {
            if (null == selectModeContainer) {
                selectModeContainer = findViewById(R.id.select_mode_container);
                selectModeActionContainer = (LinearLayout) findViewById(R.id.select_mode_action_container);
            }
            selectModeContainer.setVisibility(View.VISIBLE);
            selectModeActionContainer.removeAllViews();
            // Puts a weight-1 spacer before the first button and after every button, so n buttons
            // get n+1 equal gaps. With two buttons the order is: spacer, A, spacer, B, spacer.
            for (int i = 0; i < actionButtonBinders.length; i++) {
                if (i == 0) {
                    View view = new View(this);
                    selectModeActionContainer.addView(view, new LinearLayout.LayoutParams(0, 1, 1f));
                }
                ActionButtonBinder actionButtonBinder = actionButtonBinders[i];
                View view = layoutInflater.inflate(R.layout.select_mode_action, selectModeActionContainer, false);
                actionButtonBinder.bind(view, (ImageView) view.findViewById(R.id.select_mode_action_icon), (TextView) view.findViewById(R.id.select_mode_action_title));
                selectModeActionContainer.addView(view);
                View view2 = new View(this);
                selectModeActionContainer.addView(view2, new LinearLayout.LayoutParams(0, 1, 1f));
            }
        }
    }

    private void showSelectModeTitleBar(String title, ImageVisibilityHelper imageVisibilityHelper) {
        // The normal title bar is made INVISIBLE, not GONE, so it keeps its space while the
        // select-mode bar sits in its place.
        titleBar.setVisibility(View.INVISIBLE);
        if (null == selectModeTitleBar) {
            selectModeTitleBar = (FrameLayout) findViewById(R.id.select_mode_title_bar);
            selectModeTitleBarCancel = (ImageView) selectModeTitleBar.findViewById(R.id.select_mode_title_bar_cancel);
            selectModeTitle = (TextView) selectModeTitleBar.findViewById(R.id.select_mode_title_bar_title);
            selectModeOption = (ImageView) selectModeTitleBar.findViewById(R.id.select_mode_title_bar_option);
        }
        selectModeTitleBar.setVisibility(View.VISIBLE);
        selectModeTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        selectModeTitleBarCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitSelectMode();
            }
        });
        if (imageVisibilityHelper != null) {
            imageVisibilityHelper.bindImageView(selectModeOption);
        }
        // This listener is set even when no visibility helper is given.
        selectModeOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectModeCallback.onNegative();
            }
        });
    }

    public boolean isSelectModeShowing() {
        // Stays false until enterSelectMode has looked up the select-mode bar.
        return selectModeTitleBar != null && selectModeTitleBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Requires enterSelectMode to have run first, because selectModeTitleBar is only looked up
     * there.
     */
    public void exitSelectMode() {
        titleBar.setVisibility(View.VISIBLE);
        selectModeTitleBar.setVisibility(View.INVISIBLE);
        if (selectModeContainer != null) {
            selectModeContainer.setVisibility(View.GONE);
        }
        if (null != selectModeCallback) {
            selectModeCallback.onPositive();
            // Clearing the callback after calling it means a second exit does not call onPositive
            // again.
            selectModeCallback = null;
        }
    }

    public void setSelectModeTitle(String title) {
        // Ignored outside select mode.
        if (isSelectModeShowing()) {
            selectModeTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        }
    }

    public void applyLayoutDirection() {
        // Copies the configuration's direction onto the title container and requests a new layout.
        int layoutDirection = getResources().getConfiguration().getLayoutDirection();
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            titleContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            titleContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        titleContainer.requestLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every method here relies on the fields found below. Subclass content goes into
        // base_content afterwards, through the setContentView override.
        super.setContentView(R.layout.activity_base);

        coordinatorLayout = findViewById(R.id.coordinator_layout);
        appbarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        statusBarView = findViewById(R.id.status_bar_view);
        rootView = (CustomRootView) findViewById(R.id.root);
        initTitleBar();

        baseContent = (RelativeLayout) findViewById(R.id.base_content);
        layoutInflater = LayoutInflater.from(this);
        setToolbarElevation(0);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mibetro.midrive.finish.activity");
        localBroadcastManager.registerReceiver(finishReceiver, intentFilter);
        // Calling setKeptResult again both restores the activity result and keeps it for the next
        // save.
        Bundle kept = savedInstanceState != null ? savedInstanceState.getBundle("keptResult") : null;
        if (kept != null) {
            setKeptResult(kept.getInt("resultCode"), kept.getParcelable("data"));
        }
    }

    /**
     * setResult for a screen that stays open after it, such as a settings page that returns each
     * confirmed change: the caller still gets the result when the screen has been made again.
     */
    protected void setKeptResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        // A new Bundle on each call, so only the last result is kept.
        keptResult = new Bundle();
        keptResult.putInt("resultCode", resultCode);
        keptResult.putParcelable("data", data);
    }

    protected void setKeptResult(int resultCode) {
        // Keeps a result with no data Intent.
        setKeptResult(resultCode, null);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a result set through setKeptResult is saved.
        if (keptResult != null) {
            outState.putBundle("keptResult", keptResult);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate. Disposing then cancels every subscription
        // added through addDisposable.
        localBroadcastManager.unregisterReceiver(finishReceiver);
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public View getStatusBarView() {
        return statusBarView;
    }

    /**
     * Sent only through LocalBroadcastManager, so only instances inside this app process receive
     * it. For example, sendFinishBroadcast(ctx, true, A.class.getName()) closes A, and with false
     * it closes every screen except A.
     */
    public static void sendFinishBroadcast(Context context, boolean isRes, String... activities) {
        ArrayList list = new ArrayList<>(Arrays.asList(activities));
        Intent intent = new Intent("com.mibetro.midrive.finish.activity");
        intent.putExtra("flag", isRes);
        intent.putStringArrayListExtra("activities", list);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
