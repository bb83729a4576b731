/*
 * Builds the ordered list of first-run guide steps for a connected dash cam, picking one page
 * sequence per device family from the plugin name and, for some families, from the runtime class
 * of the registered DashCam. createPagesForDevice looks up the DashCam once and hands it to one of
 * the create*Pages methods. Each of those fills a fresh list with configured step builders,
 * pulling localized text from the Context and artwork from resources. getNextPage then moves
 * through a finished list, either by class and tag or by class alone. The only shared state is the
 * three static icon-size arrays, which are passed to many of the builders.
 */
package com.mibetro.dashcam.ui.activity.firstguide;

import android.content.Context;

import androidx.core.util.Pair;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.Mai1400DashCam;
import com.mibetro.dashcam.Mai2200HisiDashCam;
import com.mibetro.dashcam.Mai6500HisiDashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.ui.activity.firstguide.Fragment.AdjustPositionGuideFragment;
import com.mibetro.dashcam.ui.activity.firstguide.Fragment.CamLightFragment;
import com.mibetro.dashcam.ui.activity.firstguide.Fragment.CamLightGuideFragment;
import com.mibetro.dashcam.ui.activity.firstguide.Fragment.CameraAngleCheckFragment;
import com.mibetro.dashcam.ui.activity.firstguide.Fragment.CigaretteLighterGuideFragment;
import com.mibetro.dashcam.ui.activity.firstguide.Fragment.CompleteGuideFragment;
import com.mibetro.dashcam.ui.activity.firstguide.Fragment.InstallGuideFragment;
import com.mibetro.dashcam.ui.activity.firstguide.Fragment.ParkMonitorGuideFragment;
import com.mibetro.dashcam.ui.activity.firstguide.Fragment.ParkMonitorGuideFragment2;
import com.mibetro.dashcam.ui.activity.firstguide.Fragment.PowerButtonGuideFragment;
import com.mibetro.dashcam.ui.activity.firstguide.Fragment.StationaryCarGuideFragment;
import com.mibetro.dashcam.ui.activity.firstguide.Fragment.VoiceGuideFragment;
import com.mibetro.dashcam.ui.activity.firstguide.Fragment.VoiceGuideFragment2;
import com.mibetro.dashcam.ui.activity.firstguide.Fragment.VoiceGuideFragment3;
import com.mibetro.dashcam.ui.activity.firstguide.Fragment.VoiceListFragment;
import com.mibetro.dashcam.ui.activity.firstguide.Fragment.WelcomeGuideFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Has no instance state and all members are static, so every method can be called on its own in
 * any order; nothing is cached between calls.
 */
public class FirstGuidePageFactory {

    /**
     * Three-value size array passed to setIconSize by the 70mai and 1s flows. The numbers are
     * handed to the builders without being read or changed here.
     */
    private static int[] MARGINS_SMALL = new int[]{201, 128, 40};
    /**
     * Size array used by every Hisi2 step that sets a size, and by the power-button page of the
     * Mai1400 flow.
     */
    private static int[] MARGINS_MEDIUM = new int[]{300, 180, 30};
    /**
     * Size array used only by the 6500 flow: its welcome page and both power-button pages.
     */
    private static int[] MARGINS_LARGE = new int[]{390, 180, 30};

    /**
     * Maps a plugin name to its page sequence. The branches are tested top to bottom and the first
     * match wins, so the order of the else-if chain decides which flow a device gets.
     */
    public static List<GuideFragment.GuideStep> createPagesForDevice(DeviceGuideActivity activity, String pluginName) {
        // The registry result has two uses: it is passed to the chosen builder method, which reads
        // its plugin name and illustration, and it feeds the instanceof tests in the Mai1400 and
        // Mai6500 branches.
        DashCam dashCam = DashCamRegistry.getInstance(activity).getByPlugin(pluginName);
        if ("MAIDashCam".equals(pluginName)) {
            return create70maiPages(activity, dashCam);
        } else if ("MAIHisiDashCam2".equals(pluginName)) {
            return createHisi2Pages(activity, dashCam);
        } else if ("MAIDashCam1s".equals(pluginName)) {
            return createDashCam1sPages(activity, dashCam);
        } else if ("Mai1300HisDashCam".equals(pluginName)) {
            return createMai1300Pages(activity, dashCam);
        } else if (
                "Mai1500HisiDashCam".equals(pluginName) ||
                        "Mai1500HisiDashCamIntl".equals(pluginName) ||
                        "Mai1200MstarDashCamIntl".equals(pluginName) ||
                        "Mai1200MstarDashCam".equals(pluginName) ||
                        "Mai1800HisiDashCam".equals(pluginName) ||
                        "Mai1800HisiDashCamIntl".equals(pluginName) ||
                        "Mai1810HisiDashCam".equals(pluginName)
        ) {
            // Seven plugin names share the five-step basic flow: welcome, angle check, parking
            // monitor, voice and complete.
            return createBasicPages(activity, dashCam);
        } else if (
                "Mai2200HisiDashCam".equals(pluginName) ||
                        "Mai2200HisiDashCamIntl".equals(pluginName)
        ) {
            // Both the domestic and Intl 2200 names come here. createMai2200Pages then splits them
            // again by class, not by name.
            return createMai2200Pages(activity, dashCam);
        } else if ("Mai1310MstarDashCam".equals(pluginName) ||
                dashCam instanceof Mai1400DashCam) {
            return createMai1400Pages(activity, dashCam);
        } else if ("Mai4800HisiDashCam".equals(pluginName) ||
                "Mai4800HisiDashCamIntl".equals(pluginName)) {
            return createMai4800Pages(activity, dashCam);
        } else if ("Mai6400HisiDashCam".equals(pluginName) ||
                dashCam instanceof Mai6500HisiDashCam) {
            return createMai6500Pages(activity, dashCam);
        } else {
            // Unknown plugins get a one-page guide holding only the completion page. Arrays.asList
            // returns a fixed-size list, so unlike the other branches, calling add on this result
            // throws UnsupportedOperationException.
            return Arrays.asList(new GuideFragment.GuideStep[]{
                    new CompleteGuideFragment.CompleteBuilder()
                            .setTitle4(activity.getString(R.string.dc_guide_title))
            });
        }
    }

    /**
     * Seven steps: welcome, power button, two indicator-light pages, voice, angle check, complete.
     * Every page that sets a size uses MARGINS_SMALL.
     */
    public static List<GuideFragment.GuideStep> create70maiPages(Context context, DashCam dashCam) {
        List<GuideFragment.GuideStep> steps = new ArrayList<>();

        // The welcome title is a format string that takes the DashCam plugin name as its argument.
        // The icon comes from the device's own illustration, not a fixed resource.
        steps.add(
                new WelcomeGuideFragment.WelcomeBuilder()
                        .setTitle4(context.getString(R.string.dc_70mai_device_guide_welcome_title, dashCam.getPluginName()))
                        .setTitle6(context.getString(R.string.dc_70mai_device_guide_welcome_info))
                        .setIconResId(dashCam.getPluginIllustration())
                        .setIconSize(MARGINS_SMALL)
        );

        // setContent takes six strings in a fixed order. This flow fills all six, and the fourth
        // slot uses power_button_info_6.
        steps.add(new PowerButtonGuideFragment.PowerButtonGuideBuilder()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_power_button_title))
                .setContent(
                        context.getString(R.string.dc_guide_welcome_button_operate_title),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_2),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_3),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_6),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_4),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_5)
                )
                .setIconRes(R.mipmap.dc_ic_70mai_device_wifi_power)
                .setIconSize(MARGINS_SMALL)
        );

        // The first light page gets a container image, a starting animation frame, and three final
        // frames, given in green, blue, red order.
        steps.add(new CamLightGuideFragment.Builder()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_light_title))
                .setIconAndAnimRes(R.mipmap.dc_ic_70mai_device_wifi_container, R.mipmap.dc_ic_70mai_device_green_anim_01)
                .setFrameRes(R.mipmap.dc_ic_70mai_device_green_anim_06, R.mipmap.dc_ic_70mai_device_blue_anim_06, R.mipmap.dc_ic_70mai_device_red_anim_06)
                .setIconSize(MARGINS_SMALL)
        );

        // The second light page shows the blue animation drawable on the same container image as
        // the page before it.
        steps.add(new CamLightFragment.CamLightBuilder()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_light_title))
                .setIconResources(R.mipmap.dc_ic_70mai_device_wifi_container, R.mipmap.dc_ic_70mai_device_blue_anim_01)
                .setAnimResId(R.drawable.dc_device_blue_anim)
                .setIconSize(MARGINS_SMALL)
        );

        // The second configure argument is true here. The Hisi2 flow passes false.
        steps.add(new VoiceGuideFragment.VoiceGuideBuilder()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_voice_title))
                .configure(R.mipmap.dc_ic_70mai_device_voice, true)
        );

        steps.add(new CameraAngleCheckFragment.CameraAngleCheckFactory()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_camera_angle_check_title))
        );

        steps.add(new CompleteGuideFragment.CompleteBuilder()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_complete_title))
        );

        return steps;
    }

    /**
     * Nine steps. It extends the 70mai sequence with parking-monitor and cigarette-lighter pages
     * before the angle check, and uses Hisi2 artwork and MARGINS_MEDIUM.
     */
    public static List<GuideFragment.GuideStep> createHisi2Pages(Context context, DashCam dashCam) {
        List<GuideFragment.GuideStep> steps = new ArrayList<>();

        steps.add(
                new WelcomeGuideFragment.WelcomeBuilder()
                        .setTitle4(context.getString(R.string.dc_70mai_device_guide_welcome_title, dashCam.getPluginName()))
                        .setTitle6(context.getString(R.string.dc_70mai_device_guide_welcome_info))
                        .setIconResId(dashCam.getPluginIllustration())
                        .setIconSize(MARGINS_MEDIUM)
        );

        // Unlike the 70mai flow, the fourth content slot is null and the second and third use the
        // dr0007 string variants.
        steps.add(new PowerButtonGuideFragment.PowerButtonGuideBuilder()
                .setTitle4(
                        context.getString(R.string.dc_70mai_device_guide_power_button_title)
                )
                .setContent(
                        context.getString(R.string.dc_guide_welcome_button_operate_title),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_2_dr0007),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_3_dr0007),
                        null,
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_4),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_5)
                )
                .setIconRes(R.mipmap.dc_ic_hisi2_device_power)
                .setIconSize(MARGINS_MEDIUM)
        );

        // The start frame and the green final frame are the same resource (green_anim_06), so this
        // page starts on its green end frame.
        steps.add(new CamLightGuideFragment.Builder()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_cam_light_title))
                .setIconAndAnimRes(R.mipmap.dc_ic_hisi2_device_wifi_container, R.mipmap.dc_ic_hisi2_device_green_anim_06)
                .setFrameRes(R.mipmap.dc_ic_hisi2_device_green_anim_06, R.mipmap.dc_ic_hisi2_device_blue_anim_06, R.mipmap.dc_ic_hisi2_device_red_anim_06)
                .setIconSize(MARGINS_MEDIUM)
        );

        steps.add(new CamLightFragment.CamLightBuilder()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_cam_light_title))
                .setIconResources(R.mipmap.dc_ic_hisi2_device_wifi_container, R.mipmap.dc_ic_hisi2_device_blue_anim_06)
                .setAnimResId(R.drawable.dc_device_hisi2_blue_anim)
                .setIconSize(MARGINS_MEDIUM)
        );

        // configure gets false here, in contrast to the true passed by the 70mai, 1s and 1300
        // flows.
        steps.add(new VoiceGuideFragment.VoiceGuideBuilder()
                .setTitle4(
                        context.getString(R.string.dc_70mai_device_guide_voice_title)
                )
                .configure(R.mipmap.dc_ic_hisi2_device_voice, false)
        );

        steps.add(new ParkMonitorGuideFragment.ParkMonitorGuideBuilder()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_prak_monitor_title))
        );

        steps.add(new CigaretteLighterGuideFragment.CigaretteLighterGuideBuilder()
                .setTitle4(
                        context.getString(R.string.dc_70mai_device_guide_car_cigarett_title)
                )
        );

        steps.add(new CameraAngleCheckFragment.CameraAngleCheckFactory()
                .setTitle4(
                        context.getString(R.string.dc_70mai_device_guide_camera_angle_check_title)
                )
        );

        steps.add(new CompleteGuideFragment.CompleteBuilder()
                .setTitle4(
                        context.getString(R.string.dc_70mai_device_guide_complete_title)
                )
        );

        return steps;
    }

    /**
     * Nine steps. It matches create70maiPages step for step and adds the parking-monitor and
     * cigarette-lighter pages before the angle check. All sized pages use MARGINS_SMALL.
     */
    public static List<GuideFragment.GuideStep> createDashCam1sPages(Context context, DashCam dashCam) {
        List<GuideFragment.GuideStep> steps = new ArrayList<>();

        steps.add(
                new WelcomeGuideFragment.WelcomeBuilder()
                        .setTitle4(context.getString(R.string.dc_70mai_device_guide_welcome_title, dashCam.getPluginName()))
                        .setTitle6(context.getString(R.string.dc_70mai_device_guide_welcome_info))
                        .setIconResId(dashCam.getPluginIllustration())
                        .setIconSize(MARGINS_SMALL)
        );

        steps.add(new PowerButtonGuideFragment.PowerButtonGuideBuilder()
                .setTitle4(
                        context.getString(R.string.dc_70mai_device_guide_power_button_title)
                )
                .setContent(
                        context.getString(R.string.dc_guide_welcome_button_operate_title),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_2),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_3),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_6),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_4),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_5)
                )
                .setIconRes(R.mipmap.dc_ic_70mai_device_wifi_power)
                .setIconSize(MARGINS_SMALL)
        );

        steps.add(new CamLightGuideFragment.Builder()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_light_title))
                .setIconAndAnimRes(R.mipmap.dc_ic_70mai_device_wifi_container, R.mipmap.dc_ic_70mai_device_green_anim_01)
                .setFrameRes(R.mipmap.dc_ic_70mai_device_green_anim_06, R.mipmap.dc_ic_70mai_device_blue_anim_06, R.mipmap.dc_ic_70mai_device_red_anim_06)
                .setIconSize(MARGINS_SMALL)
        );

        steps.add(new CamLightFragment.CamLightBuilder()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_light_title))
                .setIconResources(R.mipmap.dc_ic_70mai_device_wifi_container, R.mipmap.dc_ic_70mai_device_blue_anim_01)
                .setAnimResId(R.drawable.dc_device_blue_anim)
                .setIconSize(MARGINS_SMALL)
        );

        steps.add(new VoiceGuideFragment.VoiceGuideBuilder()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_voice_title))
                .configure(R.mipmap.dc_ic_70mai_device_voice, true)
        );

        steps.add(new ParkMonitorGuideFragment.ParkMonitorGuideBuilder()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_prak_monitor_title))
        );

        steps.add(new CigaretteLighterGuideFragment.CigaretteLighterGuideBuilder()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_car_cigarett_title))
        );

        steps.add(new CameraAngleCheckFragment.CameraAngleCheckFactory()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_camera_angle_check_title))
        );

        steps.add(new CompleteGuideFragment.CompleteBuilder()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_complete_title))
        );

        return steps;
    }

    /**
     * Eight steps: the 1s sequence without the cigarette-lighter page. No page here calls
     * setIconSize, so the builders keep whatever size they use by default.
     */
    public static List<GuideFragment.GuideStep> createMai1300Pages(Context context, DashCam dashCam) {
        List<GuideFragment.GuideStep> steps = new ArrayList<>();

        // Same welcome setup as the 70mai flow, minus the setIconSize call.
        steps.add(
                new WelcomeGuideFragment.WelcomeBuilder()
                        .setTitle4(context.getString(R.string.dc_70mai_device_guide_welcome_title, dashCam.getPluginName()))
                        .setTitle6(context.getString(R.string.dc_70mai_device_guide_welcome_info))
                        .setIconResId(dashCam.getPluginIllustration())
        );

        steps.add(new PowerButtonGuideFragment.PowerButtonGuideBuilder()
                .setTitle4(
                        context.getString(R.string.dc_70mai_device_guide_power_button_title)
                )
                .setContent(
                        context.getString(R.string.dc_guide_welcome_button_operate_title),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_2),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_3),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_6),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_4),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_5)
                )
                .setIconRes(R.mipmap.dc_ic_70mai_device_wifi_power)
        );

        steps.add(new CamLightGuideFragment.Builder()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_light_title))
                .setIconAndAnimRes(R.mipmap.dc_ic_70mai_device_wifi_container, R.mipmap.dc_ic_70mai_device_green_anim_01)
                .setFrameRes(R.mipmap.dc_ic_70mai_device_green_anim_06, R.mipmap.dc_ic_70mai_device_blue_anim_06, R.mipmap.dc_ic_70mai_device_red_anim_06)
        );

        steps.add(new CamLightFragment.CamLightBuilder()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_light_title))
                .setIconResources(R.mipmap.dc_ic_70mai_device_wifi_container, R.mipmap.dc_ic_70mai_device_blue_anim_01)
                .setAnimResId(R.drawable.dc_device_blue_anim)
        );

        steps.add(new VoiceGuideFragment.VoiceGuideBuilder()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_voice_title))
                .configure(R.mipmap.dc_ic_70mai_device_voice, true)
        );

        steps.add(new ParkMonitorGuideFragment.ParkMonitorGuideBuilder()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_prak_monitor_title))
        );

        steps.add(new CameraAngleCheckFragment.CameraAngleCheckFactory()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_camera_angle_check_title))
        );

        steps.add(new CompleteGuideFragment.CompleteBuilder()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_complete_title))
        );

        return steps;
    }

    /**
     * Six steps: welcome, power button, angle check, parking monitor, voice (VoiceGuideFragment2),
     * complete. The class test decides two details of the power page, because a
     * "Mai1310MstarDashCam" name can reach this method with a non-Mai1400 object.
     */
    public static List<GuideFragment.GuideStep> createMai1400Pages(Context context, DashCam dashCam) {
        boolean isMai1400 = dashCam instanceof Mai1400DashCam;
        List<GuideFragment.GuideStep> steps = new ArrayList<>();

        // The welcome text moves down one level compared with the older flows: the formatted title
        // goes to setTitle6 and the info text to setSubtitle, and no setTitle4 is called.
        steps.add(
                new WelcomeGuideFragment.WelcomeBuilder()
                        .setTitle6(context.getString(R.string.dc_70mai_device_guide_welcome_title, dashCam.getPluginName()))
                        .setSubtitle(context.getString(R.string.dc_70mai_device_guide_welcome_info))
                        .setIconResId(dashCam.getPluginIllustration())
        );

        // For a non-Mai1400 device the title is an empty string, and the icon switches from the
        // 1400 drawable to the no-screen mipmap. For example, a Mai1310 object that is not a
        // Mai1400DashCam gets "" and dc_device_view_no_sreen.
        steps.add(new PowerButtonGuideFragment.PowerButtonGuideBuilder()
                .setTitle4(
                        isMai1400 ? context.getString(R.string.dc_70mai_device_guide_power_button_title) : ""
                )
                .setContent(
                        context.getString(R.string.dc_guide_welcome_button_operate_title),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_2),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_3),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_6),
                        context.getString(R.string.dc_click_4_to_format_the_memory_card),
                        context.getString(R.string.dc_70mai_device_guide_power_button_info_5)
                )
                .setIconRes(isMai1400 ? R.drawable.dc_ic_1400_device_power : R.mipmap.dc_device_view_no_sreen)
                .setIconSize(MARGINS_MEDIUM)
        );

        steps.add(new CameraAngleCheckFragment.CameraAngleCheckFactory()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_camera_angle_check_title))
        );

        steps.add(new StationaryCarGuideFragment.Builder()
                .setTitle4(context.getString(R.string.dc_praking_monitor_title))
        );

        steps.add(new VoiceGuideFragment2.VoiceGuideBuilder()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_voice_title))
        );

        // The completion page uses the generic dc_guide_title, not the 70mai complete title.
        steps.add(new CompleteGuideFragment.CompleteBuilder()
                .setTitle4(context.getString(R.string.dc_guide_title))
        );

        return steps;
    }

    /**
     * Five steps with no power-button or light pages. It shares the Mai1400 welcome layout and its
     * last four pages.
     */
    public static List<GuideFragment.GuideStep> createBasicPages(Context context, DashCam dashCam) {
        List<GuideFragment.GuideStep> steps = new ArrayList<>();

        steps.add(
                new WelcomeGuideFragment.WelcomeBuilder()
                        .setTitle6(context.getString(R.string.dc_70mai_device_guide_welcome_title, dashCam.getPluginName()))
                        .setSubtitle(context.getString(R.string.dc_70mai_device_guide_welcome_info))
                        .setIconResId(dashCam.getPluginIllustration()));


        steps.add(new CameraAngleCheckFragment.CameraAngleCheckFactory()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_camera_angle_check_title))
        );

        steps.add(new StationaryCarGuideFragment.Builder()
                .setTitle4(context.getString(R.string.dc_praking_monitor_title))
        );

        steps.add(new VoiceGuideFragment2.VoiceGuideBuilder()
                .setTitle4(context.getString(R.string.dc_70mai_device_guide_voice_title))
        );

        steps.add(new CompleteGuideFragment.CompleteBuilder()
                .setTitle4(context.getString(R.string.dc_guide_title))
        );

        return steps;
    }

    /**
     * Takes the activity rather than a plain Context, because AdjustPositionGuideFragment's
     * builder needs it. The installation walkthrough is four pages of the same class, told apart
     * by tags 1 to 4.
     */
    public static List<GuideFragment.GuideStep> createMai2200Pages(DeviceGuideActivity activity, DashCam dashCam) {
        List<GuideFragment.GuideStep> steps = new ArrayList<>();

        // The welcome page clears title4 with an empty string and shows a still device image
        // paired with an animated GIF resource, not the plugin illustration.
        steps.add(
                new WelcomeGuideFragment.WelcomeBuilder()
                        .setTitle4("")
                        .setTitle6(activity.getString(R.string.dc_70mai_device_guide_welcome_title, dashCam.getPluginName()))
                        .setSubtitle(activity.getString(R.string.dc_guide_welcome_info2200))
                        .setIconAndGifResIds(
                                R.mipmap.dc_ic_hisi_2200_guide_device,
                                R.mipmap.dc_gif_guide_voice_hello
                        ));

        // Each install page calls setTitle4 twice with different strings, and the Builder's
        // handling decides which one shows. The tag gives each page of this class its own value,
        // which getNextPage can target through a class-and-tag pair.
        steps.add(
                new InstallGuideFragment.Builder()
                        .setTitle4(activity.getString(R.string.dc_install_device))
                        .setTag(1)
                        .setTitle4(activity.getString(R.string.dc_install_slickynote))
                        .setSubtitle(activity.getString(R.string.dc_install_slickynote_desc))
                        .setThirdTip(activity.getString(R.string.dc_install_slickynote_tip))
                        .enableShowInstalled()
                        .setImageResId(R.mipmap.dc_gif_guide_install1)
        );

        steps.add(
                new InstallGuideFragment.Builder()
                        .setTitle4(activity.getString(R.string.dc_install_device))
                        .setTag(2)
                        .setTitle4(activity.getString(R.string.dc_stick_dashcam))
                        .setSubtitle(activity.getString(R.string.dc_stick_dashcam_desc))
                        .setImageResId(R.mipmap.dc_gif_guide_install2)
        );

        steps.add(
                new InstallGuideFragment.Builder()
                        .setTitle4(activity.getString(R.string.dc_install_device))
                        .setTag(3)
                        .setTitle4(activity.getString(R.string.dc_position_correct))
                        .setSubtitle(activity.getString(R.string.dc_position_correct_desc))
                        .setImageResId(R.mipmap.dc_gif_guide_install3)
        );

        // Only the fourth install page sets custom button text.
        steps.add(
                new InstallGuideFragment.Builder()
                        .setTitle4(activity.getString(R.string.dc_install_device))
                        .setTag(4)
                        .setTitle4(activity.getString(R.string.dc_install_finish))
                        .setSubtitle(activity.getString(R.string.dc_install_finish_desc))
                        .setButtonText(activity.getString(R.string.dc_install_finish_button_text))
                        .setImageResId(R.mipmap.dc_gif_guide_install4)
        );

        steps.add(new AdjustPositionGuideFragment.AdjustPositionGuideBuilder(activity));

        steps.add(
                new ParkMonitorGuideFragment2.GuardPatternBuilder()
                        .setTitle4(activity.getString(R.string.dc_guard_pattern))
        );

        // A Mai2200HisiDashCam object gets only the voice-assistant page after the guard pattern,
        // so its list ends there with eight steps and no completion page. Any other DashCam here,
        // such as the Intl plugin's object if it is not that class, gets the voice and completion
        // pages, for nine steps.
        if (dashCam instanceof Mai2200HisiDashCam)
            steps.add(new VoiceGuideFragment3.AssistantBuilder()
                    .setTitle4(activity.getString(R.string.dc_voice_assistant_title))
            );
        else {
            steps.add(new VoiceGuideFragment2.VoiceGuideBuilder()
                    .setTitle4(activity.getString(R.string.dc_70mai_device_guide_voice_title))
            );

            steps.add(new CompleteGuideFragment.CompleteBuilder()
                    .setTitle4(activity.getString(R.string.dc_guide_title))
            );
        }

        return steps;
    }

    /**
     * Four steps: welcome with a 4800 image and GIF, adjust position, guard pattern, and a voice
     * list page. No completion page is added, so the voice list is the last step.
     */
    public static List<GuideFragment.GuideStep> createMai4800Pages(DeviceGuideActivity activity, DashCam dashCam) {
        List<GuideFragment.GuideStep> steps = new ArrayList<>();

        // Both title4 and the subtitle are set to empty strings, so only the formatted title in
        // setTitle6 carries text.
        steps.add(
                new WelcomeGuideFragment.WelcomeBuilder()
                        .setTitle4("")
                        .setTitle6(activity.getString(R.string.dc_70mai_device_guide_welcome_title, dashCam.getPluginName()))
                        .setSubtitle("")
                        .setIconAndGifResIds(
                                R.mipmap.dc_ic_hisi_4800_guide_device,
                                R.mipmap.dc_gif_guide_for_4800
                        ));

        steps.add(new AdjustPositionGuideFragment.AdjustPositionGuideBuilder(activity));

        steps.add(
                new ParkMonitorGuideFragment2.GuardPatternBuilder()
                        .setTitle4(activity.getString(R.string.dc_guard_pattern))
        );

        steps.add(new VoiceListFragment.VoiceListBuilder()
                .setTitle4(activity.getString(R.string.dc_70mai_device_guide_voice_title))
        );

        return steps;
    }

    /**
     * Six steps: welcome, two power-button pages (tags 0 and 1), parking monitor, voice, complete.
     * All sized pages use MARGINS_LARGE.
     */
    public static List<GuideFragment.GuideStep> createMai6500Pages(DeviceGuideActivity activity, DashCam dashCam) {
        List<GuideFragment.GuideStep> steps = new ArrayList<>();

        // Only this welcome page sets a layout weight, 0.6f, which is passed on to the builder.
        steps.add(
                new WelcomeGuideFragment.WelcomeBuilder()
                        .setTitle4("")
                        .setTitle6(activity.getString(R.string.dc_70mai_device_guide_welcome_title, dashCam.getPluginName()))
                        .setSubtitle(activity.getString(R.string.dc_70mai_device_guide_welcome_info))
                        .setIconResId(dashCam.getPluginIllustration())
                        .setIconSize(MARGINS_LARGE)
                        .setWeight(0.6f)
        );

        // Tag 0 marks the power-button page so it can be told apart from the capture-button page
        // that follows, which has the same class. Slots four and six are null, and the fifth slot
        // carries power_button_info_6.
        steps.add(new PowerButtonGuideFragment.PowerButtonGuideBuilder()
                .setTag(0)
                .setTitle4(activity.getString(R.string.dc_6500_device_guide_power_button_title))
                .setContent(
                        activity.getString(R.string.dc_guide_welcome_button_operate_title),
                        activity.getString(R.string.dc_70mai_device_guide_power_button_info_2),
                        activity.getString(R.string.dc_70mai_device_guide_power_button_info_3),
                        null,
                        activity.getString(R.string.dc_70mai_device_guide_power_button_info_6),
                        null
                )
                .setIconRes(R.mipmap.dc_ic_6500_device_power)
                .setIconSize(MARGINS_LARGE)
        );

        // Tag 1 marks the capture-button page. Only the first three content slots are filled; the
        // last three are null.
        steps.add(new PowerButtonGuideFragment.PowerButtonGuideBuilder()
                .setTag(1)
                .setTitle4(activity.getString(R.string.dc_6500_device_guide_capture_button_title))
                .setContent(
                        activity.getString(R.string.dc_guide_welcome_button_operate_title),
                        activity.getString(R.string.dc_6500_device_guide_capture_button_info_2),
                        activity.getString(R.string.dc_70mai_device_guide_power_button_info_7),
                        null,
                        null,
                        null
                )
                .setIconRes(R.mipmap.dc_ic_6500_device_capture_btn)
                .setIconSize(MARGINS_LARGE)
        );

        // The parking-monitor page gets a 6500-specific tip and image and is put into edit mode.
        // Other flows build this page with a title only.
        steps.add(new StationaryCarGuideFragment.Builder()
                .setTitle4(activity.getString(R.string.dc_praking_monitor_title))
                .setTipText(activity.getString(R.string.dc_guide_6500_park_monitor_unuse_tip))
                .setIconResId(R.mipmap.dc_ic_6500_device_park_monitor_unuse)
                .setEditMode(true)
        );

        steps.add(new VoiceGuideFragment2.VoiceGuideBuilder()
                .setTitle4(activity.getString(R.string.dc_70mai_device_guide_voice_title))
        );

        steps.add(new CompleteGuideFragment.CompleteBuilder()
                .setTitle4(activity.getString(R.string.dc_70mai_device_guide_complete_title))
        );

        return steps;
    }

    /**
     * Returns the page following the one matching the given class/tag pair, or the first page
     * when no pair is given. With onlyMatchClass the last page of that class is used.
     */
    public static GuideFragment.GuideStep getNextPage(List<GuideFragment.GuideStep> allPages, Pair<Class, Integer> tagPair, boolean onlyMatchClass) {
        // A null pair means no page has been shown yet, so the first page is returned. An empty
        // list gives null rather than an exception.
        if (tagPair == null) {
            return allPages.size() > 0 ? allPages.get(0) : null;
        } else if (onlyMatchClass) {
            // The class-only branch scans the whole list without breaking, so nextIndex ends up
            // one past the last page of that class. The tag is ignored because null is passed to
            // matches.
            Integer nextIndex = null;
            for (int i = 0; i < allPages.size(); i++) {
                GuideFragment.GuideStep item = allPages.get(i);
                // Example with the 6500 list [Welcome, Power tag 0, Power tag 1, Stationary,
                // Voice, Complete]: if matches accepts indexes 1 and 2 for the class, nextIndex
                // ends at 3 and the Stationary page is returned.
                if (item.matches(tagPair.first, null)) {
                    nextIndex = i + 1;
                }
            }
            // Returns null when nothing matched, or when the last match is the final page, because
            // nextIndex then equals size(). Callers can take null as "no further page".
            return nextIndex != null && nextIndex < allPages.size() ? allPages.get(nextIndex) : null;
        } else {
            // The class-and-tag branch stops at the first page that matches both, so among
            // duplicate matches the earliest one wins.
            Integer nextIndex = null;
            for (int i = 0; i < allPages.size(); i++) {
                GuideFragment.GuideStep item = allPages.get(i);
                // Using the same 6500 list, a pair that matches only the tag 0 power page at index
                // 1 sets nextIndex to 2 and returns the tag 1 capture page.
                if (item.matches(tagPair.first, tagPair.second)) {
                    nextIndex = i + 1;
                    break;
                }
            }
            // Same bounds rule as the class-only branch: no match, or a match on the last page,
            // gives null.
            return nextIndex != null && nextIndex < allPages.size() ? allPages.get(nextIndex) : null;
        }
    }
}
