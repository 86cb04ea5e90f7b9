package vr.show.data;

/**
 * A local video file of the MediaStore or of a scanned folder. Two videos are equal when their
 * paths are. textureId, getBitmap and executeTask are the VR player's thumbnail state.
 */
public class Video {

    private int id;
    private String title;
    private String album;
    private String artist;
    private String displayName;
    private String mimeType;
    private String path;
    private long size;
    private long duration;
    private int textureId = -1;
    private boolean getBitmap;
    private boolean executeTask;

    public Video(int id, String title, String album, String artist, String displayName,
                 String mimeType, String path, long size, long duration) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
        this.duration = duration;
    }

    public Video(int id, String unused1, String title, String album, String artist, String unused2,
                 String displayName, String mimeType, String path, long size, long duration) {
        this(id, title, album, artist, displayName, mimeType, path, size, duration);
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public boolean isGetBitmap() {
        return getBitmap;
    }

    public void setGetBitmap(boolean getBitmap) {
        this.getBitmap = getBitmap;
    }

    public boolean isExecuteTask() {
        return executeTask;
    }

    public void setExecuteTask(boolean executeTask) {
        this.executeTask = executeTask;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Video && path != null && path.equals(((Video) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public String toString() {
        return "Video{id=" + id + ", title='" + title + "', album='" + album + "', artist='" + artist
                + "', displayName='" + displayName + "', mimeType='" + mimeType + "', path='" + path
                + "', size=" + size + ", duration=" + duration + '}';
    }
}
