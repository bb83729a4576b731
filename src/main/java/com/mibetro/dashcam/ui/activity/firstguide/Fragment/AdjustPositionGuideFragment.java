/*
 * Builds the guide step that shows the default-position adjustment screen during device setup. The
 * builder asks the presenter for the device name and reports the step ready only when that name is
 * non-empty. It then creates the fragment with the description and next-button text, and gives it
 * a callback that asks the activity to show a step.
 */
package com.mibetro.dashcam.ui.activity.firstguide.Fragment;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.AdjustPositionModel;
import com.mibetro.dashcam.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.dashcam.ui.activity.firstguide.GuideFragment;
import com.mibetro.dashcam.ui.activity.firstguide.presenter.DeviceGuidePresenter;
import com.mibetro.dashcam.ui.activity.menusetting.ptz.AdjustDefaultPositionFragment;

public class AdjustPositionGuideFragment extends AdjustDefaultPositionFragment {

    public static class AdjustPositionGuideBuilder extends GuideFragment.GuideStep<AdjustDefaultPositionFragment> {
        private DeviceGuideActivity activity;

        public AdjustPositionGuideBuilder(DeviceGuideActivity activity) {
            this.activity = activity;
        }

        private void onNextRequested() {
            activity.showStepByClass(AdjustPositionGuideBuilder.class, null);
        }

        /**
         * Raw Consumer that receives a Boolean, which is true only when value is neither null nor
         * empty.
         */
        private static void notifyNonEmpty(Consumer consumer, String value) {
            consumer.accept(!TextUtils.isEmpty(value));
        }

        @Override
        public void loadAsync(DeviceGuidePresenter presenter, Consumer<Boolean> consumer) {
            presenter.requestName(value -> notifyNonEmpty(consumer, value));
        }

        @NonNull
        @Override
        public AdjustDefaultPositionFragment createFragment() {
            AdjustPositionModel model = new AdjustPositionModel(0,
                    activity.getString(R.string.dc_adjust_position_desc),
                    activity.getString(com.mibetro.midrive.base.R.string.next));
            // Guide adjustment mode is set only when the camera supports a rear camera and its
            // category equals 3; in every other case the model keeps its default.
            if (activity.getDashCam().supportRearCamera() && 3 == activity.getDashCam().getDashCamCategory()) {
                model.setGuideAdjustPosition(true);
            }
            AdjustDefaultPositionFragment fragment = AdjustDefaultPositionFragment.newInstance(model, this::onNextRequested);
            // The title comes from the activity's presenter, so it follows whatever the concrete
            // presenter returns.
            fragment.setGuideTitle(activity.getPresenter().getTitle());
            return fragment;
        }
    }
}
