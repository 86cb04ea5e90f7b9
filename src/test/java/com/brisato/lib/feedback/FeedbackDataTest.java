package com.brisato.lib.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brisato.lib.utils.ByteParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feedback state sent to the exchange as bytes comes back with its player, time and events. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackDataTest {

    @Test
    public void feedbackDataRoundTrip() {
        FeedbackData data = new FeedbackData(2);
        data.setPoseData(1f, 2f, 3f, 10f, 20f, 30f);
        data.setSpeedData(5.5f, 9.8f);
        data.addEvent(7, 0.5f);
        data.addEvent(9, 1f, new float[] { 0f, 1f, 0f });
        assertTrue(data.isUse);

        FeedbackData back = new FeedbackData(new ByteParser(data.getSendBytes()));
        assertEquals(2, back.getPlayerOrder());
        assertEquals(data.getEventTime(), back.getEventTime());
        assertTrue(back.isExchange());
        assertArrayEquals(data.pose, back.pose, 1e-4f);
        assertEquals(2, back.mEvent.size());
        assertEquals(0.5f, back.mEvent.get(7).strength, 1e-4);
        assertArrayEquals(new float[] { 0f, 1f, 0f }, back.mEvent.get(9).axis, 1e-4f);
        assertTrue(back.mEvent.get(9).isTriggle());

        // An ended event carries the trigger flag as false, which the exchange reads as "end".
        FeedbackEventData end = data.mEvent.get(7);
        end.setTriggle(false);
        assertFalse(new FeedbackEventData(new ByteParser(end.getSendBytes())).isTriggle());
    }
}
