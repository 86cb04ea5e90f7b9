package com.brisato.vr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brisato.lib.vr.BrisatoVRView;
import com.brisato.lib.vr.NVRShowInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import demo.NVRApplication;
import demo.NVRDemoActivity;
import stubs.server.EngineHandler;
import stubs.server.StubServer;

/** An ad requested through the VR view is downloaded with its beacons and tracked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NVRApplication.class)
public class VRShowManagerTest {

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    private static boolean reported(String path, String part) {
        for (String r : EngineHandler.REPORTS) {
            if (r.startsWith(path) && r.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void adIsDownloadedWithBeaconsAndViewIsReported() throws Exception {
        StubServer.start();
        EngineHandler.REPORTS.clear();
        // the process-wide manager of an earlier test's app is dropped, as its exit() would
        VRShowManager.self = null;
        Activity activity = Robolectric.buildActivity(NVRDemoActivity.class).setup().get();
        BrisatoVRView view = new BrisatoVRView(activity);
        final NVRShowInfo[] got = new NVRShowInfo[1];
        final CountDownLatch ready = new CountDownLatch(1);
        view.requestAdShow(BrisatoVRView.AdDimen.FULL_480_320, (result, info) -> {
            if (result == NVRShowInfo.NVR_SHOW_RESULT.SUCCESS) {
                got[0] = info;
                ready.countDown();
            }
        });
        assertTrue(ready.await(20, TimeUnit.SECONDS));
        NVRShowInfo info = got[0];
        assertTrue(info.imageFile.length() > 0);
        assertTrue(info.target.endsWith("/vrad/click"));
        assertEquals(2, info.getBeaconsList().size());
        File beacons = new File(FileUtils.getInternalPath(activity, "beacons_vr"));
        assertTrue(waitFor(() -> beacons.list((d, n) -> n.endsWith(".gif")).length == 2));
        assertTrue(reported("/api/adreq", "dimension=full_480x320"));
        assertTrue(waitFor(() -> reported("/data/adrequest", "dimension=full_480x320")));
        assertTrue(waitFor(() -> reported("/data/adstatus", "optype=3")));

        view.trackAdShowResult(info, 5, 1);
        assertTrue(waitFor(() -> reported("/vrad/ad.jpg", "view_time=5")));
        assertTrue(waitFor(() -> reported("/data/adstatus", "message=view recorded")));
    }
}
