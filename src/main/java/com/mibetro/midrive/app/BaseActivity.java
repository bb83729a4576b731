package com.mibetro.midrive.app;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.SwipeTouchHandler;

/**
 * Base of the app's own screens: the project's title-bar activity with the app's loading helpers.
 */
public class BaseActivity extends BaseProjectActivity {

    public void showLoading() {
        showLoadingDialog();
    }

    public void hideLoading() {
        hideLoadingDialog();
    }

    public void showDefaultLoading() {
        showLoading();
    }

    public void dismissLoading() {
        hideLoading();
    }

    /**
     * The progress dialog with a message; cancelling it finishes the page.
     */
    public void showLoading(String message) {
        showProgressDialog(message);
    }

    public void showProgress() {
        showProgressDialog();
    }

    public void showProgress(String message) {
        showProgressDialog(message);
    }

    public void hideProgress() {
        hideProgressDialog();
    }

    public void showToast(@StringRes int resId) {
        showToast(getString(resId));
    }

    public void showMessage(@StringRes int resId) {
        showToast(resId);
    }

    /**
     * The page's layout replaces the whole title-bar shell.
     */
    public void setContentLayout(@LayoutRes int layoutId) {
        setContentViewRaw(layoutId);
    }

    public void initContentView(@LayoutRes int layoutId) {
        setContentViewRaw(layoutId);
    }

    /**
     * For pages that draw their own title and back button: the shell's title bar is hidden.
     */
    public void initContentView() {
        hideTitleContainer();
    }

    public void initSystemBar() {
        initContentView();
    }

    public void initWindow() {
        initContentView();
    }

    public void setupWindow() {
        initContentView();
    }

    public void setupWindowStyle() {
        initContentView();
    }

    public void setupTitleBar() {
        initContentView();
    }

    public void initBaseViews() {
        initContentView();
    }

    public void hideTitleBar() {
        hideTitleContainer();
    }

    public void setNavigationBarColor(@ColorInt int color) {
        getWindow().setNavigationBarColor(color);
    }

    /**
     * Colours the title bar and status bar; lightMode picks dark title, icons and status bar text.
     */
    public void setupStatusBar(boolean lightMode, @ColorInt int color) {
        setTitleBarColors(color);
        setRecordState(lightMode, color);
    }

    public void setStatusBarStyle(boolean lightMode, @ColorInt int color) {
        setupStatusBar(lightMode, color);
    }

    public void setRightIcon(@DrawableRes int drawableId, View.OnClickListener listener) {
        setMoreIcon(drawableId, listener);
    }

    public void setTitleRightButton(@DrawableRes int drawableId, View.OnClickListener listener) {
        setMoreIcon(drawableId, listener);
    }

    public void hideRightIcon() {
        hideMore();
    }

    /**
     * Keeps the title centred beside a right button of the given width.
     */
    public void setTitleRightButtonWidth(int width) {
        setTitleBarHorizontalPadding(width);
    }

    public void showEmptyPage(Drawable icon, String info, String subInfo, String actionText, View.OnClickListener actionListener) {
        showErrorView(icon, info, subInfo, actionText, actionListener);
    }

    public void hideEmptyView() {
        hideErrorView();
    }

    public void showState(int errCode) {
        showNetStatusError(errCode);
    }

    public void setSwipeManager(SwipeTouchHandler swipeTouchHandler) {
        setTouchEventInterceptor(swipeTouchHandler);
    }

    public void setSwipeHandler(SwipeTouchHandler swipeTouchHandler) {
        setTouchEventInterceptor(swipeTouchHandler);
    }

    /**
     * A page's own content container; none here.
     */
    public FrameLayout getContentContainer() {
        return null;
    }

    /**
     * The view that takes the system bar insets: the content area of the shell.
     */
    public View getInsetsTarget() {
        return findViewById(com.mibetro.midrive.base.R.id.base_content);
    }

    @Override
    public void handleCustomMessage(Message message) {
        super.handleCustomMessage(message);
        handleMessage(message);
    }

    /**
     * Messages sent through the activity's handler.
     */
    public void handleMessage(Message message) {
    }
}
