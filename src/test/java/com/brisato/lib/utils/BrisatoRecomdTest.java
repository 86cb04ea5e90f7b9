package com.brisato.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brisato.lib.controller.InfoActivity;

import java.util.TreeSet;

import stubs.server.StubServer;

/** A game's push client starts the push service, which checks the server, shows the message
 * as a notification, and records the game's answers to a pushed picture as stats. */
@RunWith(RobolectricTestRunner.class)
public class BrisatoRecomdTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The push service, started and bound as the SDK starts it, and a game's push client of it. */
    private BrisatoRecomdService gameClient() throws Exception {
        StubServer.start();
        Intent action = new Intent("com.brisato.controller.service");
        BrisatoControllerService service = Robolectric.buildService(BrisatoControllerService.class, action).create().get();
        ComponentName cn = new ComponentName(app, BrisatoControllerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setComponent(cn), cn, service.onBind(action));
        return BrisatoRecomd.getBrisatoRecomdService(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void pushIsCheckedShownAndAnswered() throws Exception {
        BrisatoRecomdService recomd = gameClient();
        recomd.initialize();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String pkg = app.getPackageName();
        long end = System.currentTimeMillis() + 10000;
        while ((shadowOf(nm).getNotification(1024 + 1) == null || recomd.getPushData(2, pkg) == null)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(recomd.isServiceEnable());
        android.app.Notification shown = shadowOf(nm).getNotification(1024 + 1);
        assertEquals("New level", shadowOf(shown).getContentTitle());
        // the app's icon from its manifest, and the message's own picture from the server
        assertEquals(vr.show.R.drawable.ic_launcher, shown.getSmallIcon().getResId());
        assertNotNull(shown.getLargeIcon());
        // The message with a big picture waits for the game instead of a notification.
        assertNotNull(recomd.getPushData(2, pkg));

        // the game shows the picture as showRecomdImg does (InfoActivity view 3) and the player confirms it.
        java.io.File png = new java.io.File(app.getFilesDir(), "2.png");
        android.graphics.Bitmap.createBitmap(64, 32, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(png));
        Intent show = new Intent(app, InfoActivity.class).putExtra("view", 3)
                .putExtra("push_path", png.getAbsolutePath()).putExtra("push_id", 2).putExtra("source", 1);
        org.robolectric.android.controller.ActivityController<InfoActivity> info =
                Robolectric.buildActivity(InfoActivity.class, show).setup();
        shadowOf(Looper.getMainLooper()).idle();
        long now = android.os.SystemClock.uptimeMillis();
        info.get().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, 0));
        assertTrue(info.get().isFinishing());
        info.destroy();
        recomd.handlePushData(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.brisato.push.notification", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // The service takes commands on its own thread.
        end = System.currentTimeMillis() + 5000;
        while (ops(app).size() < 5 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // 1: picture downloaded (7), opened as web page (3) and notified (0); 2: picture confirmed (1),
        // then dismissed (2).
        assertEquals("[1:0, 1:3, 1:7, 2:1, 2:2]", ops(app).toString());
        assertEquals(null, recomd.getPushData(2, pkg));
        recomd.exit();
    }

    /**
     * An update that the push service fetched for the game is offered at the game's next start;
     * "Update now" downloads it in parts and installs it.
     */
    @Test
    public void updateIsOfferedDownloadedAndInstalled() throws Exception {
        BrisatoRecomdService first = gameClient();
        first.initialize();
        long end = System.currentTimeMillis() + 10000;
        while (!first.isExistUpdate() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        first.exit();
        BrisatoRecomdService recomd = BrisatoRecomd.getBrisatoRecomdService(Robolectric.buildActivity(Activity.class).setup().get());
        recomd.setAutoCheckUpdate(true);
        recomd.initialize();
        android.app.AlertDialog offer = null;
        end = System.currentTimeMillis() + 10000;
        while (offer == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            offer = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            Thread.sleep(50);
        }
        assertTrue("update offered", offer != null && offer.isShowing());
        android.widget.Button update = offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals("Update now", update.getText().toString());
        update.performClick();

        Intent install = null;
        end = System.currentTimeMillis() + 20000;
        while (install == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertTrue("install started", install != null);
        assertEquals("application/vnd.android.package-archive", install.getType());
        java.io.File apk = new java.io.File(install.getData().getPath());
        assertEquals(65536, apk.length());
        recomd.exit();
    }

    /** The recorded stats as "message:op", from the service's stat store. */
    static TreeSet<String> ops(Context app) throws Exception {
        JSONArray ops = new JSONArray(app.getSharedPreferences("msg_statistic", 0).getString("oplist", "[]"));
        TreeSet<String> got = new TreeSet<String>();
        for (int i = 0; i < ops.length(); i++) {
            got.add(ops.getJSONObject(i).getLong("mid") + ":" + ops.getJSONObject(i).getInt("op"));
        }
        return got;
    }
}
