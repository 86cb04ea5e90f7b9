// Stand-in for libVLC's org.videolan.libvlc.MediaPlayer: only the event types World listens to
// (EventListener, Event with its type and EndReached). Playback is in
// org.videolan.libvlc.media.MediaPlayer.
package org.videolan.libvlc;

public class MediaPlayer {

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public static final int Playing = 0x104;
        public static final int EndReached = 0x109;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }
}
