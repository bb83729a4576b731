/*
 * Base class for the guide's step fragments: every helper casts the host to DeviceGuideActivity
 * and forwards to it, for saving, navigation, the presenter and title-bar controls. GuideStep
 * builders hold a step's title, icon size and tag, and turn them into the fragment's argument
 * bundle. The fragment reads those values back with zero or empty defaults. On each resume it
 * reapplies the title, home icon and hidden Next button.
 */
package com.mibetro.dashcam.ui.activity.firstguide;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.ui.activity.firstguide.presenter.DeviceGuidePresenter;
import com.mibetro.dashcam.ui.activity.firstguide.presenter.MstarGuidePresenterImpl;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.DensityUtils;

/**
 * 首次使用向导页面基类（抽象）
 * <p>
 * 每个步骤由 {@link GuideStep} 描述，并通过 {@link GuideStep#createFragment()} 创建具体的 Fragment 实例。
 */
public abstract class GuideFragment extends BaseFragment {

    public void saveGuideResult(boolean disconnectWifi) {
        // The flag is forwarded to saveAndFinish, where it becomes the argument of
        // presenter.setWifiEnabled.
        getGuideActivity().saveAndFinish(disconnectWifi);
    }

    public DeviceDatabase getCameraManager() {
        return getGuideActivity().getCameraManager();
    }

    public DashCam getDashCam() {
        return getGuideActivity().getDashCam();
    }

    public DeviceGuideActivity getGuideActivity() {
        // The cast throws ClassCastException if the fragment is hosted by any other activity, and
        // every delegating method here depends on it.
        return (DeviceGuideActivity) _mActivity;
    }

    public DeviceGuidePresenter getPresenter() {
        return getGuideActivity().getPresenter();
    }

    /**
     * Fields are package-private so DeviceGuideActivity can read tag directly when building its
     * step key.
     */
    public static abstract class GuideStep<T extends BaseFragment> {
        String title = "";
        int iconWidth;
        int iconHeight;
        int iconMargin;
        Integer tag;

        /**
         * 是否能访问到此页面
         */
        public void loadAsync(DeviceGuidePresenter presenter, Consumer<Boolean> consumer) {
            // The default answers true synchronously. Subclasses may call the consumer later, and
            // an answer of false makes the activity skip this step.
            consumer.accept(true);
        }

        @NonNull
        public abstract T createFragment();

        public boolean matches(Class clazz, Integer tag) {
            // Needs an exact class match, so subclasses do not match. A null tag matches every
            // instance of the class; for example, tag 3 matches only a step whose tag is 3.
            return getClass().equals(clazz) && (tag == null || tag.equals(this.tag));
        }

        public Bundle buildArguments() {
            return GuideFragment.buildArguments(new Bundle(), title, iconWidth, iconHeight, iconMargin, tag);
        }

        /**
         * Needs at least three values, in the order width, height, margin; fewer throws
         * ArrayIndexOutOfBoundsException.
         */
        public GuideStep<T> setIconSize(int... iconSize) {
            this.iconWidth = iconSize[0];
            this.iconHeight = iconSize[1];
            this.iconMargin = iconSize[2];
            return this;
        }

        public GuideStep<T> setTag(Integer tag) {
            this.tag = tag;
            return this;
        }

        public GuideStep<T> setTitle4(String title) {
            this.title = title;
            return this;
        }
    }


    // Arguments keys
    public static final String TITLE_KEY = "title";
    private static final String ICON_W_KEY = "icon_w";
    private static final String ICON_H_KEY = "icon_h";
    private static final String ICON_MARGIN_KEY = "icon_margin";
    private static final String TAG_KEY = "tag";

    private static Bundle putArguments(Bundle args, String title, int iconWidth, int iconHeight, int iconMargin, Integer tag) {
        args.putString(TITLE_KEY, title);
        args.putInt(ICON_W_KEY, iconWidth);
        args.putInt(ICON_H_KEY, iconHeight);
        args.putInt(ICON_MARGIN_KEY, iconMargin);
        // The tag is stored only when non-null, so getStepTag can tell an absent tag from zero by
        // using containsKey.
        if (tag != null) args.putInt(TAG_KEY, tag);
        return args;
    }

    static Bundle buildArguments(Bundle args, String title, int iconWidth, int iconHeight, int iconMargin, Integer tag) {
        return putArguments(args, title, iconWidth, iconHeight, iconMargin, tag);
    }

    public int getIconMargin() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ICON_MARGIN_KEY, 0) : 0;
    }

    public int getIconHeight() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ICON_H_KEY, 0) : 0;
    }

    public int getIconWidth() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ICON_W_KEY, 0) : 0;
    }

    public int getPresenterType() {
        // Returns 2 for the Mstar presenter and 1 otherwise, including when there is no presenter.
        return getPresenter() != null && getPresenter() instanceof MstarGuidePresenterImpl ? 2 : 1;
    }

    public String getPluginName() {
        return getGuideActivity().getPluginName();
    }

    public Integer getStepTag() {
        Bundle args = getArguments();
        return (args != null && args.containsKey(TAG_KEY)) ? Integer.valueOf(args.getInt(TAG_KEY, 0)) : null;
    }

    public void hideReturnButton() {
        getGuideActivity().hideReturnButton();
    }

    public void hideNextButton() {
        getGuideActivity().hideNext();
    }

    public void applyIconLayout(View icon) {
        int w = getIconWidth();
        int h = getIconHeight();
        int m = getIconMargin();
        // A zero value means the size was never set, so the layout is left untouched. For example,
        // width 40, height 40 and margin 0 leaves the XML layout as it is.
        if (w == 0 || h == 0 || m == 0) return;
        ViewGroup.LayoutParams lp = icon.getLayoutParams();
        // Only margin-capable layout params are changed; any other kind is ignored.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            // 尺寸和 marginBottom 均按 dp 转 px
            mlp.width = (int) DensityUtils.dp2px(getResources(), w);
            mlp.height = (int) DensityUtils.dp2px(getResources(), h);
            mlp.bottomMargin = (int) DensityUtils.dp2px(getResources(), m);
            icon.setLayoutParams(mlp);
        }
    }

    public void showStep(Class clz) {
        // Sends the target class together with this fragment's own tag, which is null when it has
        // none.
        getGuideActivity().showStepByClass(clz, getStepTag());
    }

    public void showStepWithFlag(Class clz, boolean previous) {
        getGuideActivity().showStepByClassAndFlag(clz, previous);
    }

    public void setTitleText(CharSequence titleText) {
        getGuideActivity().setTitle(titleText);
    }

    public void showHomeIcon() {
        getGuideActivity().setReturnIcon(R.drawable.ic_home);
    }

    public void setTitleAction(String actionText, View.OnClickListener onClickListener) {
        getGuideActivity().setNextButton(actionText, onClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title, home icon and hidden Next button are reapplied each
        // time the step comes back into view.
        Bundle arguments = getArguments();
        // The title defaults to empty when there are no arguments or no title key.
        setTitleText(arguments != null ? arguments.getString(TITLE_KEY, "") : "");
        showHomeIcon();
        hideNextButton();
    }
}
