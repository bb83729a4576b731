/*
 * Plugin names are checked in a fixed order, and the first branch that matches decides the icon
 * and the three instruction texts. The two checks on the DashCam object (the Mai1400DashCam type
 * and category 5) come after most name checks, so a matching name always takes precedence over
 * them. Branches that do not set text1 or text3 leave the layout's own values in place. After the
 * chain, updateSsidText may replace the SSID label for one device module.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.Mai1400DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.WifiConnectParam;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Step-one content for devices without a screen, chosen by the plugin name from getPlugin(). It
 * sets the icon and instruction texts, then the SSID label.
 */
public class NoScreenStepOneFragment extends BaseFragment {

    private AnimationDrawable animationDrawable;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is true, so the returned view is container itself, and every lookup below
        // searches inside it.
        View view = inflater.inflate(R.layout.dc_fragment_step_one_no_screen, container, true);
        FrameLayout top = (FrameLayout) view.findViewById(R.id.top);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        ImageView iconAnim = (ImageView) view.findViewById(R.id.icon_anim);
        TextView text1 = (TextView) view.findViewById(R.id.text1);
        TextView text2 = (TextView) view.findViewById(R.id.info_2);
        TextView text3 = (TextView) view.findViewById(R.id.info_3);
        TextView text4 = (TextView) view.findViewById(R.id.ssid);

        // dc is looked up once and may be null. Only the Mai1400DashCam and category-5 branches
        // read it; all earlier branches compare plugin names directly.
        DashCam dc = DashCamRegistry.getInstance(getGuideActivity()).getByPlugin(getGuideActivity().getPlugin());
        // This name and the five names after it get exactly the same icon and texts as the final
        // else branch.
        if ("MAIDashCam".equals(getGuideActivity().getPlugin())) {
            icon.setImageResource(R.mipmap.dc_device_view_no_sreen);
            text1.setText(R.string.dc_wifi_connect_guide_open_wifi);
            text2.setText(getString(R.string.dc_wifi_connect_guide_jump_system));
            text3.setVisibility(View.GONE);
        } else if ("MAIDashCam1s".equals(getGuideActivity().getPlugin())) {
            icon.setImageResource(R.mipmap.dc_device_view_no_sreen);
            text1.setText(R.string.dc_wifi_connect_guide_open_wifi);
            text2.setText(getString(R.string.dc_wifi_connect_guide_jump_system));
            text3.setVisibility(View.GONE);
        } else if ("Mai1300HisDashCam".equals(getGuideActivity().getPlugin())) {
            icon.setImageResource(R.mipmap.dc_device_view_no_sreen);
            text1.setText(R.string.dc_wifi_connect_guide_open_wifi);
            text2.setText(getString(R.string.dc_wifi_connect_guide_jump_system));
            text3.setVisibility(View.GONE);
        } else if ("Mai1310MstarDashCam".equals(getGuideActivity().getPlugin())) {
            icon.setImageResource(R.mipmap.dc_device_view_no_sreen);
            text1.setText(R.string.dc_wifi_connect_guide_open_wifi);
            text2.setText(getString(R.string.dc_wifi_connect_guide_jump_system));
            text3.setVisibility(View.GONE);
        } else if ("Mai1200MstarDashCamIntl".equals(getGuideActivity().getPlugin())) {
            icon.setImageResource(R.mipmap.dc_device_view_no_sreen);
            text1.setText(R.string.dc_wifi_connect_guide_open_wifi);
            text2.setText(getString(R.string.dc_wifi_connect_guide_jump_system));
            text3.setVisibility(View.GONE);
        } else if ("Mai1200MstarDashCam".equals(getGuideActivity().getPlugin())) {
            icon.setImageResource(R.mipmap.dc_device_view_no_sreen);
            text1.setText(R.string.dc_wifi_connect_guide_open_wifi);
            text2.setText(getString(R.string.dc_wifi_connect_guide_jump_system));
            text3.setVisibility(View.GONE);
        } else if ("MAIHisiDashCam2".equals(getGuideActivity().getPlugin())) {
            // text1 keeps its layout text here. text3 stays visible and gets its own text, and the
            // static icon replaces the animated one.
            icon.setImageResource(R.mipmap.dc_ic_hisi2_device_wifi_power);
            iconAnim.setVisibility(View.GONE);
            text2.setText(getString(R.string.dc_70mai_guide_step_one_info_2_dr0007));
            text3.setText(getString(R.string.dc_70mai_guide_step_one_info_3_dr0007));
        } else if ("Mai1500HisiDashCam".equals(getGuideActivity().getPlugin())
                || "Mai1500HisiDashCamIntl".equals(getGuideActivity().getPlugin())) {
            // Only the icon changes and the animation is hidden. text1, text2 and text3 keep the
            // layout's defaults.
            icon.setImageResource(R.mipmap.dc_ic_1500_wifi_power);
            iconAnim.setVisibility(View.GONE);
        }
         else if ("Mai2200HisiDashCam".equals(getGuideActivity().getPlugin())
                || "Mai2200HisiDashCamIntl".equals(getGuideActivity().getPlugin())
                 || "Mai4800HisiDashCam".equals(getGuideActivity().getPlugin())
                 || "Mai4800HisiDashCamIntl".equals(getGuideActivity().getPlugin())) {
            // The cast assumes the icon's parent is a FrameLayout. The icon is pinned to the top
            // centre with a 60 dp top margin so the GIF sits above the texts.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)icon.getLayoutParams();
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            lp.topMargin = DensityUtils.dp2px(60);
            ((RequestBuilder) Glide.with(requireContext()).asGif().diskCacheStrategy(DiskCacheStrategy.DATA))
                    .load(R.mipmap.dc_ic_ptz_wifi_power).into(new CustomTarget<GifDrawable>() {
                @Override
                public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                    icon.setImageDrawable(resource);
                    resource.setLoopCount(1);
                    resource.start();
                }
                @Override
                public void onLoadCleared(@Nullable Drawable drawable) {
                }
            });

            iconAnim.setVisibility(View.GONE);
            text2.setGravity(Gravity.START);
            text3.setGravity(Gravity.START);
            text1.setText(R.string.dc_70mai_guide_step_one_ptz_title);
            // String.format puts the second string into the first one's placeholder. Html.fromHtml
            // then renders any markup. For example, a template of "Tap %s" combined with
            // "<b>Wi-Fi</b>" shows a bold Wi-Fi.
            text2.setText(Html.fromHtml(String.format(getString(R.string.dc_70mai_guide_step_one_ptz_info_2), getString(R.string.dc_70mai_guide_step_one_ptz_info_21))));
            text3.setText(Html.fromHtml(String.format(getString(R.string.dc_70mai_guide_step_one_ptz_info_3), getString(R.string.dc_70mai_guide_step_one_ptz_info_31))));

        } else if (dc instanceof Mai1400DashCam) {
            icon.setImageResource(R.drawable.dc_ic_1400_device_power);
            text1.setText(R.string.dc_wifi_connect_guide_open_wifi);
            text2.setText(getString(R.string.dc_wifi_connect_guide_jump_system));
            text3.setVisibility(View.GONE);
        } else if ("Mai1800HisiDashCamIntl".equals(getGuideActivity().getPlugin()) || "Mai1800HisiDashCam".equals(getGuideActivity().getPlugin())) {
            icon.setImageResource(R.drawable.dc_ic_1800_wifi_power);
            text1.setText(R.string.dc_wifi_connect_guide_open_wifi);
            text2.setText(getString(R.string.dc_wifi_connect_guide_jump_system));
            text3.setVisibility(View.GONE);
        } else if (dc != null && dc.getDashCamCategory() == 5) {
            View dedicatedCarTip = view.findViewById(R.id.dedicated_car_tip);
            if (dedicatedCarTip != null) {
                dedicatedCarTip.setVisibility(View.VISIBLE);
            }
            icon.setImageResource(R.mipmap.dc_ic_6500_device_power);
            text1.setText(R.string.dc_wifi_connect_guide_open_wifi);
            text2.setText(getString(R.string.dc_wifi_connect_guide_jump_system));
            text3.setVisibility(View.GONE);
        } else {
            icon.setImageResource(R.mipmap.dc_device_view_no_sreen);
            text1.setText(R.string.dc_wifi_connect_guide_open_wifi);
            text2.setText(getString(R.string.dc_wifi_connect_guide_jump_system));
            text3.setVisibility(View.GONE);
        }

        // Runs after whichever branch was taken, so it can override the SSID label for every
        // plugin.
        updateSsidText(text4);
    }

    /**
     * The label is replaced only when a device id is set, that device exists, and its module is
     * 42003. For example, module 42003 shows the HiLink hotspot name; any other module, or a
     * missing device, keeps the layout's text.
     */
    private void updateSsidText(TextView ssidView) {
        WifiConnectParam param = getGuideActivity().getWifiConnectParam();
        if (param != null && param.getDeviceId() != null) {
            DBDevice device = DeviceDatabase.getInstance(getGuideActivity()).getDeviceById(param.getDeviceId());
            if (device != null && device.getModule() != null && 42003 == device.getModule().intValue()) {
                ssidView.setText(getString(R.string.dc_hilink_wifi_connect_hotspot_name));
            }
        }
    }

    /**
     * The cast targets GuideBaseActivity, so this fragment works under any guide activity that
     * extends it, not only CategoryGuideAcivity.
     */
    private GuideBaseActivity getGuideActivity() {
        return (GuideBaseActivity) _mActivity;
    }

}
