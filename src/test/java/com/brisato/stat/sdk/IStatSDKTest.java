package com.brisato.stat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.provider.Settings;


import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StatHandler;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IStatSDKTest {

    private Application app;
    private File file;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StatHandler.RECORDS.clear();
        app = RuntimeEnvironment.getApplication();
        file = new File(app.getFilesDir(), "StatisticsDataFile.properties");
    }

    @After
    public void tearDown() {
        StubServer.forcedStatus = 0;
    }

    private static Handler worker() throws Exception {
        Field f = StatNetManager.class.getDeclaredField("sWorker");
        f.setAccessible(true);
        return (Handler) f.get(StatNetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** Waits until the stat worker thread has run everything posted before. */
    private static void drainWorker() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        worker().post(latch::countDown);
        assertTrue(latch.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void recordsAreUploadedAtNextInitAndFileDeleted() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e7a91c0d2b4f368");
        IStatSDK.getInstance().init(app, 2, "test-channel");
        drainWorker();
        IStatSDK.getInstance().onEventAction(StatAction.START_ACTION, "start");
        IStatSDK.getInstance().onEventAction(StatAction.CLICK_ACTION, "play");
        assertTrue(file.exists());

        IStatSDK.getInstance().init(app, 2, "test-channel");
        drainWorker();

        assertEquals(2, StatHandler.RECORDS.size());
        assertEquals(1, StatHandler.RECORDS.get(0).getOptype());
        assertEquals("play", StatHandler.RECORDS.get(1).getOpdesc());
        assertEquals("5e7a91c0d2b4f368", StatHandler.deviceId);
        assertFalse(file.exists());
    }

    @Test
    public void aRecordWrittenDuringAnUploadIsKept() throws Exception {
        IStatSDK.getInstance().init(app, 2, "test-channel");
        drainWorker();
        IStatSDK.getInstance().onEventAction(StatAction.START_ACTION, "start");
        // the upload reads its records now and waits on the worker until the next record is written
        CountDownLatch written = new CountDownLatch(1);
        worker().post(() -> {
            try {
                written.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        IStatSDK.getInstance().init(app, 2, "test-channel");
        IStatSDK.getInstance().onEventAction(StatAction.CLICK_ACTION, "play");
        written.countDown();
        drainWorker();
        assertEquals(1, StatHandler.RECORDS.size());

        IStatSDK.getInstance().init(app, 2, "test-channel");
        drainWorker();
        assertEquals(2, StatHandler.RECORDS.size());
        assertEquals("play", StatHandler.RECORDS.get(1).getOpdesc());
        assertFalse(file.exists());
    }

    @Test
    public void failedUploadKeepsTheRecords() throws Exception {
        IStatSDK.getInstance().init(app, 2, "test-channel");
        drainWorker();
        IStatSDK.getInstance().onEventAction(StatAction.PAY_ACTION, "pay");

        StubServer.forcedStatus = 500;
        IStatSDK.getInstance().init(app, 2, "test-channel");
        drainWorker();
        assertTrue(file.exists());
        assertTrue(StatHandler.RECORDS.isEmpty());

        StubServer.forcedStatus = 0;
        IStatSDK.getInstance().init(app, 2, "test-channel");
        drainWorker();
        assertEquals(1, StatHandler.RECORDS.size());
        assertFalse(file.exists());
    }

    @Test
    public void aRecordThatDoesNotParseLosesNoOther() throws Exception {
        IStatSDK.getInstance().init(app, 2, "test-channel");
        drainWorker();
        IStatSDK.getInstance().onEventAction(StatAction.CLICK_ACTION, "play, then pause");
        IStatSDK.getInstance().onEventAction(StatAction.CLICK_ACTION, "play");

        IStatSDK.getInstance().init(app, 2, "test-channel");
        drainWorker();
        assertEquals(1, StatHandler.RECORDS.size());
        assertEquals("play", StatHandler.RECORDS.get(0).getOpdesc());
    }

    @Test
    public void logInfoDescriptorBuilds() {
        StatData.LogInfo info = StatData.LogInfo.newBuilder().setDeviceid("VR0028").build();
        assertTrue(info.toString().contains("VR0028"));
    }
}
