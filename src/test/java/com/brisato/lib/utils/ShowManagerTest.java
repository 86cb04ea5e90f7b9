package com.brisato.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.brisato.lib.controller.Controller;
import com.brisato.lib.controller.ControllerService;
import com.brisato.lib.controller.InfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ControllerHandler;
import stubs.server.StubServer;

/**
 * An ad is fetched, its image downloaded and shown in InfoActivity, also when an earlier screen's
 * show manager ended during its request; confirming opens its link.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowManagerTest {

    @Test
    public void adIsShownAndOpened() throws Exception {
        StubServer.start();
        // The show manager is a process-wide singleton: start from a fresh one, whatever ran before.
        if (ShowManager.getInstance() != null) {
            ShowManager.getInstance().exit();
        }
        Application app = RuntimeEnvironment.getApplication();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ControllerService service = Controller.getControllerService(game);
        // the game's screen closes while the ad request runs, and its next screen asks again
        ControllerHandler.findDataDelayMs = 1000;
        ShowManager.register(service).requestStartShow(false);
        ShowManager.getInstance().exit();
        ShowManager.register(service).requestStartShow(false);

        Intent show = null;
        long end = System.currentTimeMillis() + 15000;
        while (show == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            show = shadowOf(app).getNextStartedActivity();
            Thread.sleep(50);
        }
        ControllerHandler.findDataDelayMs = 0;
        assertTrue("show started", show != null);
        assertEquals(InfoActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(3, show.getIntExtra("view", -1));
        assertEquals(2, show.getIntExtra("source", -1));
        assertTrue(new java.io.File(show.getStringExtra("push_path")).length() > 0);

        org.robolectric.android.controller.ActivityController<InfoActivity> info =
                Robolectric.buildActivity(InfoActivity.class, show).setup();
        long now = SystemClock.uptimeMillis();
        info.get().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, 0));
        assertTrue(info.get().isFinishing());
        info.destroy();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://games-host.example:8080/BrisatoPropell/moregames/index.html", web.getDataString());
    }
}
