package com.brisato.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A command sent through CmdServiceManager reaches the service's handleCmd, and the
 * service's answer reaches the manager's listener. */
@RunWith(RobolectricTestRunner.class)
public class CmdServiceManagerTest {

    /** A command service that answers each command with the same command, value + 1. */
    public static class EchoCmdService extends CmdService {
        static final List<Integer> handled = new ArrayList<Integer>();

        @Override
        protected void handleCmd(ControlCmd cmd) {
            handled.add(cmd.getDataInt());
            dispatchEventData(new ControlCmd(cmd.getCmd(), cmd.getDataInt() + 1));
        }
    }

    @Test
    public void commandRoundTrip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EchoCmdService service = Robolectric.buildService(EchoCmdService.class).create().get();
        // The echo service answers at the app's declared command-service entry.
        ComponentName cn = new ComponentName(app, BrisatoControllerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.brisato.controller.service").setComponent(cn), cn, service.onBind(null));

        final List<String> got = new ArrayList<String>();
        CmdServiceManager manager = new CmdServiceManager(app, new Handler(Looper.getMainLooper()));
        manager.use_service = "com.brisato.controller.service";
        manager.setServiceStateListener((src, ok) -> got.add("ready " + ok));
        manager.setCmdServiceListener(cmd -> got.add("answer " + cmd.getCmd() + " " + cmd.getDataInt()));
        assertTrue(manager.registerService());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isServiceEnable());

        assertTrue(manager.sendCommand(new ControlCmd(ControlCmd.CMD_SWITCH_LR, 41)));
        long end = System.currentTimeMillis() + 5000;
        while (!got.contains("answer 5 42") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("[41]", EchoCmdService.handled.toString());
        assertEquals("[ready true, answer 5 42]", got.toString());
    }
}
