package com.unity3d.player;

import static org.junit.Assert.assertEquals;

import com.peltetra.framework.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    @Test
    public void startLoadsThePluginsAndLogsInTheDefaultUser() throws Exception {
        Harness.start();
        assertEquals("0", Harness.replies("sdkcmd_init").get(0).getString("code"));
        SdkUtil.visitCmd("sdkcmd_login", "{}");
        Harness.settle();
        assertEquals("2", Harness.last("sdkcmd_login").getString("code"));
    }
}
