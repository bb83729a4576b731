package com.mibetro.midrive.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** aapt's R keeps the ids the given R classes name, and the app's resources load by them. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void givenIdLoadsItsString() {
        assertEquals(2131823192, R.string.net_error);
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(context.getString(R.string.net_error).isEmpty());
    }
}
