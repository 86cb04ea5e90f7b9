// Stand-in for libVLC's LibVLC instance (native library; the served 3.6.0 has another API and no
// JVM build). Holds nothing: the players hand on to android.media.MediaPlayer.
package org.videolan.libvlc;

public class LibVLC {
    public LibVLC() {
    }
}
