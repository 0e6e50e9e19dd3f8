/*
 * Checks the one-second guards of the shared ControlTime instance. getCurrentState gives true for
 * a repeat within a second of the last call, which is the dropped tap, and false otherwise. After
 * setCode, codes 2 and 15 keep the callback flag for about a second, while code 5 clears it at
 * once.
 */
package com.peltetra.framework.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ControlTimeTest {

    @Test
    public void aSecondTapWithinOneSecondIsDroppedAndAllowedAfterIt() throws Exception {
        ControlTime time = ControlTime.getInstance();
        Thread.sleep(1100);
        assertFalse(time.getCurrentState());
        assertTrue(time.getCurrentState());
        Thread.sleep(1200);
        assertFalse(time.getCurrentState());
    }

    @Test
    public void loginAndSwitchKeepTheCallbackFlagForOneSecondOtherCodesClearIt() throws Exception {
        ControlTime time = ControlTime.getInstance();
        for (int code : new int[]{2, 15}) {
            time.setCallbackState(true);
            time.setCode(code);
            assertTrue(time.getCallbackState());
            Thread.sleep(1200);
            assertFalse(time.getCallbackState());
        }
        time.setCallbackState(true);
        time.setCode(5);
        assertFalse(time.getCallbackState());
    }
}
