/*
 * Holds one video: its metadata, where it is played or downloaded from, its download progress, and
 * rendering state such as texture ids and a 3D position. It implements Serializable so it can be
 * stored or passed as a whole. Identity is based only on uid, which equals compares and hashCode
 * never varies against. Most members are plain accessors. Some setter names differ from their
 * fields, for example setThumUrl writes thumbLink.
 */
package vr.show.data;

import java.io.Serializable;

public class VideoEntity implements Serializable {

    /**
     * Fixed so that serialization checks this value instead of one computed from the class layout.
     * Changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -7920222595800367956L;

    private String album;

    private String artist;

    /**
     * Starts at 0 until setLastPlayTime stores a time.
     */
    private long lastPlayTime = 0;

    private String mimeType;

    private long size;

    private int id;

    private String title;

    private String path;

    private String playPath;

    private String sd_url;

    private String hd_url;

    private String displayName;

    private String thumbLink;

    private String duration;

    /**
     * The texture ids here and textureId_percent all start at -1 until a setter stores a value.
     */
    private int textureId = -1;

    private int textureId1 = -1;

    private int textureId2 = -1;

    private int textureIdWithName = -1;

    /**
     * A fixed three-element array written in place by setPosition. getPosition returns this same
     * array, so writes through it change this entity.
     */
    private float[] position = new float[3];


    /**
     * 是否是本地视频
     */
    private boolean isLocal = false;

    /**
     * 视频是否下载完成
     */
    private boolean isComplete = false;
    /**
     * 下载进度
     */
    private int percent = 0;


    private int textureId_percent = -1;

    private boolean isPause = false;

    private int platform;
    private String mark;
    private String actor;
    private String director;
    private String content;
    private String onlineTime;
    private String pv;
    private String uid;
    private String vid;
    private String playLink;
    private String downloadLink;

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    private String detail;

    private int format;

    public VideoEntity() {
    }

    /**
     * Sets 14 fields. The rest keep their defaults: texture ids -1, isLocal and isComplete false,
     * percent 0, and path, sd_url and hd_url null.
     */
    public VideoEntity(int platform, String thumbLink,
                       String mark, String actor, String director, String content,
                       String duration, String title, String onlineTime, String pv, String playLink, String vid, String uid, int format) {
        super();
        this.platform = platform;
        this.thumbLink = thumbLink;
        this.mark = mark;
        this.actor = actor;
        this.director = director;
        this.content = content;
        this.duration = duration;
        this.title = title;
        this.onlineTime = onlineTime;
        this.pv = pv;
        this.playLink = playLink;
        this.vid = vid;
        this.uid = uid;
        this.format = format;
    }

    /**
     * Compares uid only. Two entities with different titles but uid "a" are equal, and two
     * entities that both have a null uid are equal as well.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        VideoEntity other = (VideoEntity) obj;
        if (uid == null) {
            if (other.uid != null)
                return false;
        } else if (!uid.equals(other.uid))
            return false;
        return true;
    }

    /**
     * Writes x, y and z into slots 0, 1 and 2 of the shared array, keeping its length at 3.
     */
    public void setPosition(float x, float y, float z) {
        this.position[0] = x;
        this.position[1] = y;
        this.position[2] = z;
    }

    public float[] getPosition() {
        return position;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public String getAlbum() {
        return album;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSdUrl() {
        return sd_url;
    }

    /**
     * Writes the sd_url field, which getSdUrl reads.
     */
    public void setSdUrl(String sdUrl) {
        this.sd_url = sdUrl;
    }

    public String getHdUrl() {
        return hd_url;
    }

    public void setHdUrl(String hdUrl) {
        this.hd_url = hdUrl;
    }


    public String getArtist() {
        return artist;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getThumLink() {
        return thumbLink;
    }

    public String getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public String getMimeType() {
        return mimeType;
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

    public int getTextureId1() {
        return textureId1;
    }

    public int getTextureId2() {
        return textureId2;
    }

    public String getTitle() {
        return title;
    }

    public int getTextureIdWithName() {
        return textureIdWithName;
    }

    /**
     * Always returns 31 (31 * 1), so any two entities that equals treats as equal share a hash
     * code, whatever their uid.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result;
        return result;
    }

    /**
     * Writes thumbLink, which getThumLink reads and the constructor also sets.
     */
    public void setThumUrl(String thumbUrl) {
        this.thumbLink = thumbUrl;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }


    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setTextureId1(int textureId1) {
        this.textureId1 = textureId1;
    }

    public void setTextureId2(int textureId2) {
        this.textureId2 = textureId2;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTextureIdWithName(int id) {
        this.textureIdWithName = id;
    }

    @Override
    public String toString() {
        return "Video [id=" + id + ", title=" + title + ", album=" + album
                + ", artist=" + artist + ", displayName=" + displayName
                + ", mimeType=" + mimeType + ", path=" + path + ", size=" + size
                + ", duration=" + duration + format + "]";
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getMark() {
        return mark;
    }

    public String getActor() {
        return actor;
    }

    public String getDirector() {
        return director;
    }

    public String getContent() {
        return content;
    }

    public String getOnlineTime() {
        return onlineTime;
    }

    public String getPv() {
        return pv;
    }

    // 视频Url
    public String getPlayLink() {
        return playLink;
    }

    public void setPlayLink(String playLink) {
        this.playLink = playLink;
    }

    /**
     * isComplete, isPause and percent hold the download state. They start as false, false and 0.
     */
    public boolean getIsComplete() {
        return isComplete;
    }

    public boolean getIsPause() {
        return isPause;
    }

    public int getPercent() {
        return percent;
    }

    // 下载相关  begin
    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public void setIsPause(boolean isPause) {
        this.isPause = isPause;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
    // 下载相关  end

    public void setPlayPath(String playPath) {
        this.playPath = playPath;
    }

    public String getPlayPath() {
        return playPath;
    }

    public void setDownloadLink(String link) {
        downloadLink = link;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setTextureIdPercent(int textureId_percent) {
        this.textureId_percent = textureId_percent;
    }

    public int getTextureIdPercent() {
        return textureId_percent;
    }

    /**
     * A public field read and written directly; it starts false.
     */
    public boolean isGetBitmap = false;

    public void setActor(String actor) {
        this.actor = actor;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    /**
     * A public field read and written directly; unlike isGetBitmap, it starts true.
     */
    public boolean bmpExist = true;


}
