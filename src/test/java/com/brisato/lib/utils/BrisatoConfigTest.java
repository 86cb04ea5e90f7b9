package com.brisato.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.brisato.lib.controller.GlobalLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK reads its settings from the asset nibirusdk.config. */
@RunWith(RobolectricTestRunner.class)
public class BrisatoConfigTest {

    @Test
    public void loadsTheShippedConfigFile() {
        GlobalLog.DEBUG = true;
        BrisatoConfig config = BrisatoConfig.getInstance();
        assertTrue(config.loadingConfiguration(RuntimeEnvironment.getApplication()));
        assertFalse("debug=0 turns the SDK log off", GlobalLog.DEBUG);
        assertFalse(config.DEBUG);
        assertEquals("brisato", config.CHANNEL_CODE);
        assertEquals(99, config.ENTER_KEY);
        assertEquals(KeyEvent.KEYCODE_BUTTON_SELECT, config.BACK_BUTTON);
        assertEquals(1, config.SDK_MODE);
        assertTrue(config.SELECT_FORCE_EXIT);
        assertTrue(config.SUPPORT_MULITPLAYER);
        assertEquals(30 * 60 * 1000L, config.INTERVAL_TIME);
        assertEquals("vr.show", config.PACKAGE_NAME);
    }
}
