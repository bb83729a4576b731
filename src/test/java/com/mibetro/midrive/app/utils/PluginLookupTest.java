package com.mibetro.midrive.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.powerstation.PS1001;
import com.mibetro.powerstation.PS2001;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.helper.PowerStationHelper;

/**
 * The plug-ins the manifest names list the device kinds they support; a DeviceType built from
 * (type, module) finds its plug-in through supportList().contains, whichever way the plug-in built
 * its own (the tire-pressure plug-ins use the setters).
 */
@RunWith(RobolectricTestRunner.class)
public class PluginLookupTest {

    @Test
    public void deviceTypeFromTypeAndModuleFindsItsPlugin() {
        MiDrive app = (MiDrive) RuntimeEnvironment.getApplication();
        assertEquals("MaiTirePressure", AppUtils.findPluginForDevice(app, new DeviceType(12, 12001)).getPlugin());
        assertEquals("MaiTirePressureExternal", AppUtils.findPluginForDevice(app, new DeviceType(12, 12002)).getPlugin());
        assertSame(PS1001.getInstance(app), PowerStationHelper.getPlugin(app, 63, 63001));
        assertSame(PS2001.getInstance(app), PowerStationHelper.getPlugin(app, 46, 46002));
        assertNull(AppUtils.findPluginForDevice(app, new DeviceType(12, 12999)));
    }
}
