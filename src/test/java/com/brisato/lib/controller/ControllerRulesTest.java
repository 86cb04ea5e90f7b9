package com.brisato.lib.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Skeleton joints, the players' state and which driver packages count as official. */
@RunWith(RobolectricTestRunner.class)
public class ControllerRulesTest {

    @Test
    public void skeletonJointsReadTheirOwnSlots() {
        float[] values = new float[18];
        for (int i = 0; i < values.length; i++) {
            values[i] = i;
        }
        SkeletonEvent event = new SkeletonEvent(1, values);
        // right shoulder, elbow and hand follow the head as x,y pairs 8-9, 10-11 and 12-13
        assertEquals(8f, event.getX(SkeletonEvent.RIGHT_SHOULDER), 0f);
        assertEquals(13f, event.getY(SkeletonEvent.RIGHT_HAND), 0f);
        assertArrayEquals(new float[] {12f, 13f}, event.getValues(SkeletonEvent.RIGHT_HAND), 0f);
        assertArrayEquals(new float[] {8f, 9f}, event.getValues(SkeletonEvent.RIGHT_SHOULDER), 0f);
    }

    @Test
    public void aRemovedPlayerIsNoLongerCurrent() {
        StateManager states = new StateManager();
        states.updateStickState(1, null);
        states.updateStickState(2, null);
        states.removePlayerOrder(2);
        assertArrayEquals(new Integer[] {1}, states.getCurrentPlayer());
    }

    @Test
    public void onlyTheVendorsOwnPackagesAreOfficial() {
        Application app = RuntimeEnvironment.getApplication();
        Validation validation = new Validation(app);
        for (String pkg : new String[] {"com.brisato.service", "com.brisatosoft.driver"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        ServiceUnit vendor = new ServiceUnit((String) null, (ResolveInfo) null);
        vendor.packageName = "com.brisato.service";
        assertTrue(validation.validateControllerService(vendor));
        assertTrue(vendor.isOfficalService);
        ServiceUnit other = new ServiceUnit((String) null, (ResolveInfo) null);
        other.packageName = "com.brisatosoft.driver";
        assertTrue(validation.validateControllerService(other));
        assertFalse(other.isOfficalService);
    }
}
