// Stand-in for libVLC's android-style player org.videolan.libvlc.media.MediaPlayer (software
// decode; native, not usable on the JVM). Hands on to android.media.MediaPlayer: prepareAsync
// starts playback once prepared and reports Playing; the end of the media reports EndReached.
package org.videolan.libvlc.media;

import android.view.Surface;

import java.io.IOException;

import org.videolan.libvlc.MediaPlayer.Event;
import org.videolan.libvlc.MediaPlayer.EventListener;

public class MediaPlayer {
    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private EventListener listener;
    private boolean stopped;

    public MediaPlayer() {
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                mp.start();
                send(Event.Playing);
            }
        });
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                send(Event.EndReached);
            }
        });
    }

    private void send(int type) {
        if (listener != null) listener.onEvent(new Event(type));
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setDataSource(String path) throws IOException {
        player.reset();
        stopped = false;
        player.setDataSource(path);
    }

    public void prepareAsync() {
        stopped = false;
        player.prepareAsync();
    }

    /** As in VLC, play after stop starts the media again from the beginning. */
    public void start() {
        if (stopped) {
            prepareAsync();
        } else {
            player.start();
        }
    }

    public void stop() {
        player.stop();
        stopped = true;
    }

    public void pause() {
        player.pause();
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }
}
