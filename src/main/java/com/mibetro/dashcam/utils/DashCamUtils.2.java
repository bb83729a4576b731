package com.mibetro.dashcam.utils;
import android.content.Context;
import com.mibetro.dashcam.MJDashCam;
import com.mibetro.dashcam.MJDashCam1s;
import com.mibetro.dashcam.MJMirrorDashCam;
import com.mibetro.dashcam.Mai10A04MstarDashCam;
import com.mibetro.dashcam.Mai1200MstarDashCam;
import com.mibetro.dashcam.Mai1200MstarDashCamIntl;
import com.mibetro.dashcam.Mai1210HisiDashCamIntl;
import com.mibetro.dashcam.Mai1300HisDashCam;
import com.mibetro.dashcam.Mai1310MstarDashCam;
import com.mibetro.dashcam.Mai14003KCustomDashCam;
import com.mibetro.dashcam.Mai14003KDashCam;
import com.mibetro.dashcam.Mai14003KDashCamIntl;
import com.mibetro.dashcam.Mai14004KDashCam;
import com.mibetro.dashcam.Mai14004KDashCamIntl;
import com.mibetro.dashcam.Mai14004KDouYinDashCam;
import com.mibetro.dashcam.Mai1400DashCam;
import com.mibetro.dashcam.Mai1400DashCamIntl;
import com.mibetro.dashcam.Mai1500HisiDashCam;
import com.mibetro.dashcam.Mai1500HisiDashCamIntl;
import com.mibetro.dashcam.Mai16HisDashCam;
import com.mibetro.dashcam.Mai1800HisiDashCam;
import com.mibetro.dashcam.Mai1800HisiDashCamIntl;
import com.mibetro.dashcam.Mai1810HisiDashCam;
import com.mibetro.dashcam.Mai2200HisiDashCam;
import com.mibetro.dashcam.Mai2200HisiDashCamIntl;
import com.mibetro.dashcam.Mai2210HisiDashCam;
import com.mibetro.dashcam.Mai2210HisiDashCamIntl;
import com.mibetro.dashcam.Mai2211HisiDashCam;
import com.mibetro.dashcam.Mai2400HisiDashCam;
import com.mibetro.dashcam.Mai2401HisiDashCam;
import com.mibetro.dashcam.Mai2410HisiDashCam;
import com.mibetro.dashcam.Mai2411HisiDashCamIntl;
import com.mibetro.dashcam.Mai2412HisiDashCamIntl;
import com.mibetro.dashcam.Mai2420HisiDashCam;
import com.mibetro.dashcam.Mai2420HisiDouYinDashCam;
import com.mibetro.dashcam.Mai2421HisiDashCamIntl;
import com.mibetro.dashcam.Mai2500HisiDashCam;
import com.mibetro.dashcam.Mai2500HisiDashCamIntl;
import com.mibetro.dashcam.Mai2510HisiDashCam;
import com.mibetro.dashcam.Mai2510HisiDashCamIntl;
import com.mibetro.dashcam.Mai2520HisiDashCamIntl;
import com.mibetro.dashcam.Mai2800MstarDashCam;
import com.mibetro.dashcam.Mai2810HisiDashCam;
import com.mibetro.dashcam.Mai2810HisiDashCamIntl;
import com.mibetro.dashcam.Mai2820HisiDashCam;
import com.mibetro.dashcam.Mai2820HisiDashCamIntl;
import com.mibetro.dashcam.Mai2821HisiDashCamIntl;
import com.mibetro.dashcam.Mai2830HisiDashCam;
import com.mibetro.dashcam.Mai2830HisiDashCamIntl;
import com.mibetro.dashcam.Mai2840DouYinHisiDashCam;
import com.mibetro.dashcam.Mai2840HisiDashCam;
import com.mibetro.dashcam.Mai2840HisiDashCamIntl;
import com.mibetro.dashcam.Mai2841HisiDashCam;
import com.mibetro.dashcam.Mai2841HisiDashCamIntl;
import com.mibetro.dashcam.Mai2850HisiDashCamIntl;
import com.mibetro.dashcam.Mai2852HisiDashCamIntl;
import com.mibetro.dashcam.Mai2860HisiDashCamIntl;
import com.mibetro.dashcam.Mai2861HisiDashCamIntl;
import com.mibetro.dashcam.Mai2862HisiDashCam;
import com.mibetro.dashcam.Mai2863HisiDashCam;
import com.mibetro.dashcam.Mai2863HisiDashCamIntl;
import com.mibetro.dashcam.Mai2882HisiDashCam;
import com.mibetro.dashcam.Mai3400DashCam;
import com.mibetro.dashcam.Mai3400DashCamIntl;
import com.mibetro.dashcam.Mai3500MstarDashCam;
import com.mibetro.dashcam.Mai3500MstarDashCamIntl;
import com.mibetro.dashcam.Mai4800HisiDashCam;
import com.mibetro.dashcam.Mai4800HisiDashCamIntl;
import com.mibetro.dashcam.Mai4KHisDashCam;
import com.mibetro.dashcam.Mai5400HisiDashCamIntl;
import com.mibetro.dashcam.Mai5401HisiDashCamIntl;
import com.mibetro.dashcam.Mai5800HisiDashCam;
import com.mibetro.dashcam.Mai5800HisiDashCamIntl;
import com.mibetro.dashcam.Mai6400HisiDashCam;
import com.mibetro.dashcam.Mai6500HisiDashCam;
import com.mibetro.dashcam.Mai6500HisiDashCamIntl;
import com.mibetro.dashcam.Mai6501HisiDashCam;
import com.mibetro.dashcam.Mai6800HisiDashCam;
import com.mibetro.dashcam.Mai7800HisiDashCam;
import com.mibetro.dashcam.Mai7800HisiDashCamIntl;
import com.mibetro.dashcam.Mai8400HisiDashCamIntl;
import com.mibetro.dashcam.MaiDashCam;
import com.mibetro.dashcam.MaiDashCam1s;
import com.mibetro.dashcam.MaiDashCamLowCostDown;
import com.mibetro.dashcam.MaiHisiDashCam;
import com.mibetro.dashcam.MaiHisiDashCam2;
import com.mibetro.dashcam.MaiHisiMirrorDashCam;
import com.mibetro.dashcam.MaiStreamMediaDashCam;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import v1.IndexCallback;

/**
 * Maps a DeviceType to the dashcam plugin that handles it. It also has a helper that passes an
 * index to an IndexCallback.
 */
public class DashCamUtils {

    /**
     * Tries each plugin singleton in a fixed order and returns the first one whose supportList()
     * contains deviceType. The first match wins. If a type appears in more than one plugin's list,
     * the earlier branch handles it and later plugins never see it. Moving a branch can therefore
     * change which plugin handles a device, even when no list changes. The match uses the
     * collection's contains check, so it depends on how DeviceType compares for equality. Callers
     * get null when no plugin lists the type.
     */
    public static IPlatformPlugin getPlatformPlugin(Context context, DeviceType deviceType) {
        // Every plugin tested before the match is asked for its instance and its support list. A
        // type listed late in the chain, or not listed at all, touches every class ahead of it.
        // Each matching branch then calls getInstance(context) a second time to produce the return
        // value.
        if (MJDashCam.getInstance(context).supportList().contains(deviceType)) {
            return MJDashCam.getInstance(context);
        } else if (MaiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return MaiDashCam.getInstance(context);
        } else if (MJMirrorDashCam.getInstance(context).supportList().contains(deviceType)) {
            return MJMirrorDashCam.getInstance(context);
        } else if (MJDashCam1s.getInstance(context).supportList().contains(deviceType)) {
            return MJDashCam1s.getInstance(context);
        } else if (MaiHisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return MaiHisiDashCam.getInstance(context);
        } else if (MaiHisiMirrorDashCam.getInstance(context).supportList().contains(deviceType)) {
            return MaiHisiMirrorDashCam.getInstance(context);
        } else if (MaiHisiDashCam2.getInstance(context).supportList().contains(deviceType)) {
            return MaiHisiDashCam2.getInstance(context);
        } else if (MaiDashCam1s.getInstance(context).supportList().contains(deviceType)) {
            return MaiDashCam1s.getInstance(context);
        } else if (MaiDashCamLowCostDown.getInstance(context).supportList().contains(deviceType)) {
            return MaiDashCamLowCostDown.getInstance(context);
        } else if (MaiStreamMediaDashCam.getInstance(context).supportList().contains(deviceType)) {
            return MaiStreamMediaDashCam.getInstance(context);
        } else if (Mai4KHisDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai4KHisDashCam.getInstance(context);
        } else if (Mai16HisDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai16HisDashCam.getInstance(context);
        }else if (Mai1300HisDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai1300HisDashCam.getInstance(context);
        }else if (Mai2500HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2500HisiDashCamIntl.getInstance(context);
        } else if (Mai2500HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2500HisiDashCam.getInstance(context);
        } else if (Mai2800MstarDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2800MstarDashCam.getInstance(context);
        } else if (Mai2400HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2400HisiDashCam.getInstance(context);
        } else if (Mai2401HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2401HisiDashCam.getInstance(context);
        } else if (Mai1500HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai1500HisiDashCam.getInstance(context);
        } else if (Mai1500HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai1500HisiDashCamIntl.getInstance(context);
        } else if (Mai2200HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2200HisiDashCam.getInstance(context);
        } else if (Mai2200HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2200HisiDashCamIntl.getInstance(context);
        } else if (Mai10A04MstarDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai10A04MstarDashCam.getInstance(context);
        } else if (Mai2810HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2810HisiDashCamIntl.getInstance(context);
        } else if (Mai2810HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2810HisiDashCam.getInstance(context);
        } else if (Mai3500MstarDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai3500MstarDashCam.getInstance(context);
        } else if (Mai3500MstarDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai3500MstarDashCamIntl.getInstance(context);
        } else if (Mai2210HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2210HisiDashCamIntl.getInstance(context);
        } else if (Mai2510HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2510HisiDashCamIntl.getInstance(context);
        } else if (Mai2510HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2510HisiDashCam.getInstance(context);
        } else if (Mai1200MstarDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai1200MstarDashCamIntl.getInstance(context);
        } else if (Mai1200MstarDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai1200MstarDashCam.getInstance(context);
        } else if (Mai1310MstarDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai1310MstarDashCam.getInstance(context);
        } else if (Mai1800HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai1800HisiDashCam.getInstance(context);
        }else if (Mai2210HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2210HisiDashCam.getInstance(context);
        }else if (Mai2211HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2211HisiDashCam.getInstance(context);
        } else if (Mai4800HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai4800HisiDashCam.getInstance(context);
        } else if (Mai4800HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai4800HisiDashCamIntl.getInstance(context);
        } else if (Mai5800HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai5800HisiDashCam.getInstance(context);
        } else if (Mai5800HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai5800HisiDashCamIntl.getInstance(context);
        } else if (Mai6500HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai6500HisiDashCam.getInstance(context);
        } else if (Mai6400HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai6400HisiDashCam.getInstance(context);
        } else if (Mai2410HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2410HisiDashCam.getInstance(context);
        } else if (Mai1800HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai1800HisiDashCamIntl.getInstance(context);
        } else if (Mai1400DashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai1400DashCam.getInstance(context);
        }else if (Mai14003KDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai14003KDashCam.getInstance(context);
        }else if (Mai2820HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2820HisiDashCam.getInstance(context);
        }else if (Mai2820HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2820HisiDashCamIntl.getInstance(context);
        }else if (Mai3400DashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai3400DashCam.getInstance(context);
        }else if (Mai3400DashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai3400DashCamIntl.getInstance(context);
        }else if (Mai2830HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2830HisiDashCam.getInstance(context);
        }else if (Mai2840HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2840HisiDashCam.getInstance(context);
        }else if (Mai2420HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2420HisiDashCam.getInstance(context);
        }else if (Mai5400HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai5400HisiDashCamIntl.getInstance(context);
        }else if (Mai14003KDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai14003KDashCamIntl.getInstance(context);
        }else if (Mai2830HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2830HisiDashCamIntl.getInstance(context);
        }else if (Mai14004KDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai14004KDashCam.getInstance(context);
        }else if (Mai1400DashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai1400DashCamIntl.getInstance(context);
        }else if (Mai14003KCustomDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai14003KCustomDashCam.getInstance(context);
        }else if (Mai2821HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2821HisiDashCamIntl.getInstance(context);
        }else if(Mai5401HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai5401HisiDashCamIntl.getInstance(context);
        }else if(Mai14004KDashCamIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai14004KDashCamIntl.getInstance(context);
        }else if(Mai6501HisiDashCam.getInstance(context).supportList().contains(deviceType)){
            return Mai6501HisiDashCam.getInstance(context);
        }else if(Mai6500HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai6500HisiDashCamIntl.getInstance(context);
        }else if(Mai6800HisiDashCam.getInstance(context).supportList().contains(deviceType)){
            return Mai6800HisiDashCam.getInstance(context);
        }else if(Mai2860HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai2860HisiDashCamIntl.getInstance(context);
        }else if(Mai2412HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai2412HisiDashCamIntl.getInstance(context);
        }else if(Mai2840HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai2840HisiDashCamIntl.getInstance(context);
        }else if(Mai2520HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai2520HisiDashCamIntl.getInstance(context);
        }else if(Mai2411HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai2411HisiDashCamIntl.getInstance(context);
        }else if(Mai2840DouYinHisiDashCam.getInstance(context).supportList().contains(deviceType)){
            return Mai2840DouYinHisiDashCam.getInstance(context);
        }else if(Mai14004KDouYinDashCam.getInstance(context).supportList().contains(deviceType)){
            return Mai14004KDouYinDashCam.getInstance(context);
        }else if(Mai1810HisiDashCam.getInstance(context).supportList().contains(deviceType)){
            return Mai1810HisiDashCam.getInstance(context);
        }else if(Mai2420HisiDouYinDashCam.getInstance(context).supportList().contains(deviceType)){
            return Mai2420HisiDouYinDashCam.getInstance(context);
        }else if(Mai2850HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai2850HisiDashCamIntl.getInstance(context);
        }else if(Mai2421HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai2421HisiDashCamIntl.getInstance(context);
        }else if(Mai2882HisiDashCam.getInstance(context).supportList().contains(deviceType)){
            return Mai2882HisiDashCam.getInstance(context);
        } else if (Mai2841HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2841HisiDashCam.getInstance(context);
        } else if (Mai2841HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2841HisiDashCamIntl.getInstance(context);
        } else if (Mai2862HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2862HisiDashCam.getInstance(context);
        } else if (Mai2863HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2863HisiDashCam.getInstance(context);
        } else if (Mai2863HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2863HisiDashCamIntl.getInstance(context);
        }else if (Mai2852HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2852HisiDashCamIntl.getInstance(context);
        }else if (Mai2861HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2861HisiDashCamIntl.getInstance(context);
        }else if (Mai7800HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai7800HisiDashCam.getInstance(context);
        }else if (Mai7800HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai7800HisiDashCamIntl.getInstance(context);
        }else if (Mai1210HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai1210HisiDashCamIntl.getInstance(context);
        }else if (Mai8400HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai8400HisiDashCamIntl.getInstance(context);
        }


        // Reached when no plugin's supportList() contains deviceType. This includes a null
        // deviceType, unless some list itself holds null. The caller has to handle the null
        // result.
        return null;

    }


    /**
     * Forwards index to the callback unchanged. There is no range check, so any int, including
     * negatives, reaches onIndexChanged. indexCallback must be non-null, otherwise the call throws
     * NullPointerException.
     */
    private static void setCurrentIndex(IndexCallback indexCallback, int index) {
        indexCallback.onIndexChanged(index);
    }
}
