// Stand-in for ijkplayer's IjkMediaPlayer (native player, not served by any registry). It hands on
// to android.media.MediaPlayer. setDataSource(Context, String[], int[]) plays the segments in
// order: each segment is prepared when the one before it completes; positions, duration and seeks
// run over the whole sequence, using the given segment lengths (seconds).
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    private MediaPlayer player = new MediaPlayer();
    private Surface surface;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private String[] urls;
    private int[] durations;
    private int segment;
    private boolean looping;
    private long pendingSeek = -1;

    public void setSurface(Surface surface) {
        this.surface = surface;
        player.setSurface(surface);
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    public void setDataSource(String path) throws IOException {
        urls = new String[]{path};
        durations = null;
        segment = 0;
        player.setDataSource(path);
    }

    public void setDataSource(Context context, String[] urls, int[] durations) throws IOException {
        this.urls = urls;
        this.durations = durations;
        segment = 0;
        player.setDataSource(urls[0]);
    }

    public void prepareAsync() {
        listen(true);
        player.prepareAsync();
    }

    private void listen(final boolean first) {
        final IjkMediaPlayer self = this;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (first) {
                    if (onPrepared != null) onPrepared.onPrepared(self);
                } else {
                    if (pendingSeek >= 0) {
                        mp.seekTo((int) pendingSeek);
                        pendingSeek = -1;
                    }
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (segment < urls.length - 1) {
                    openSegment(segment + 1, 0);
                } else if (looping && urls.length > 1) {
                    openSegment(0, 0);
                } else if (onCompletion != null) {
                    onCompletion.onCompletion(self);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return onError != null && onError.onError(self, what, extra);
            }
        });
    }

    private void openSegment(int index, long offset) {
        try {
            player.reset();
            segment = index;
            pendingSeek = offset;
            player.setDataSource(urls[index]);
            player.setSurface(surface);
            player.setLooping(looping && urls.length == 1);
            listen(false);
            player.prepareAsync();
        } catch (IOException e) {
            if (onError != null) onError.onError(this, MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** Milliseconds before the current segment. */
    private long offset(int index) {
        long sum = 0;
        for (int i = 0; i < index; i++) sum += durations[i] * 1000L;
        return sum;
    }

    public long getDuration() {
        if (durations == null) return player.getDuration();
        return offset(durations.length);
    }

    public long getCurrentPosition() {
        if (durations == null) return player.getCurrentPosition();
        return offset(segment) + player.getCurrentPosition();
    }

    public void seekTo(long msec) {
        if (durations == null) {
            player.seekTo((int) msec);
            return;
        }
        int index = 0;
        while (index < durations.length - 1 && msec >= offset(index + 1)) index++;
        if (index == segment) {
            player.seekTo((int) (msec - offset(index)));
        } else {
            openSegment(index, msec - offset(index));
        }
    }

    public void start() {
        player.start();
    }

    public void stop() {
        player.stop();
    }

    public void pause() {
        player.pause();
    }

    public void reset() {
        player.reset();
        segment = 0;
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (urls == null || urls.length == 1) player.setLooping(looping);
    }
}
