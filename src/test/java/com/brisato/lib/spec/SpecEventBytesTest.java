package com.brisato.lib.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brisato.lib.utils.ByteParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Spec events sent as bytes over the exchange come back as the same event. */
@RunWith(RobolectricTestRunner.class)
public class SpecEventBytesTest {

    @Test
    public void eventsSurviveTheByteRoundTrip() {
        BrainEvent brain = new BrainEvent(new ByteParser(new BrainEvent(2, 30, 60, 90).getSendBytes()));
        assertEquals(2, brain.getPlayerOrder());
        assertEquals(SpecEvent.SPEC_EVENT_BRAIN, brain.getEventType());
        assertEquals(30, brain.getPoorSignal());
        assertEquals(60, brain.getAttention());
        assertEquals(90, brain.getMediation());
        assertTrue(brain.isExchange());

        GestureEvent gesture = new GestureEvent(301, 1, 0);
        assertEquals(gesture.getUnityMessage(),
                new GestureEvent(new ByteParser(gesture.getSendBytes())).getUnityMessage());

        ShoeEvent shoe = new ShoeEvent(3, 0, 45.5f, -1.25f);
        ShoeEvent shoe2 = new ShoeEvent(new ByteParser(shoe.getSendBytes()));
        assertEquals(45.5f, shoe2.getAngle(), 1e-4);
        assertEquals(-1.25f, shoe2.getAccDiff(), 1e-4);
        assertEquals(3, shoe2.getPlayerOrder());

        BlinkEvent blink = new BlinkEvent(new ByteParser(new BlinkEvent(4, 1).getSendBytes()));
        assertEquals("1 4", blink.getUnityMessage());
        assertEquals(SpecEvent.SPEC_EVENT_BLINK, blink.getEventType());
    }
}
