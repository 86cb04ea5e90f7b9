package com.brisato.lib.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.brisato.lib.controller.Controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.feedback.FeedbackAppStub;

/** A game's feedback calls reach the feedback app. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackServiceTest {

    @Test
    public void feedbackCallsReachTheFeedbackApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.brisato.feedback";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName cn = new ComponentName("com.brisato.feedback", "com.brisato.feedback.FeedbackService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(cn);
        shadowOf(app.getPackageManager()).addIntentFilterForService(cn, new IntentFilter("com.brisato.feedback.service"));
        FeedbackAppStub feedbackApp = new FeedbackAppStub();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.brisato.feedback.service").setComponent(cn), cn, feedbackApp);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackService feedback = Controller.getControllerService(activity).getFeedbackService();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(feedback.isServiceEnable());

        assertTrue(feedback.startMotor(1, 2, 300L, 0.5f));
        feedback.stopMotor(1, 2);
        feedback.setPoseState(1, 0f, 1f, 0f, 90f, 0f, 0f);
        feedback.syncOnce();
        feedback.startEvent(1, 7, 0.8f);
        feedback.endEvent(1, 7);
        assertEquals("[motor 1 2 0 300 0.5, motor 1 2 1 0 0.0, sync 1, start 1 7, end 1 7]",
                feedbackApp.calls.toString());
        assertEquals(1, feedbackApp.lastSync[0].getInt("playerOrder"));
    }
}
