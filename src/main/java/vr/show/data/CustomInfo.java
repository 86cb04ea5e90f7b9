package vr.show.data;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A download of NFileDownloader: type 1 a game, 4 a video, others pictures; apkStatus 1 running,
 * 2 paused.
 */
@Table(name = "custom_info")
public class CustomInfo {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "rid")
    private int rid;
    @Column(name = "url")
    private String url;
    @Column(name = "total_size")
    private long size;
    @Column(name = "download_size")
    private long download;
    @Column(name = "apk_status")
    private int apkStatus;
    @Column(name = "custom_type")
    private int type;
    @Column(name = "package_name")
    private String packageName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDownload() {
        return download;
    }

    public void setDownload(long download) {
        this.download = download;
    }

    public int getApkStatus() {
        return apkStatus;
    }

    public void setApkStatus(int apkStatus) {
        this.apkStatus = apkStatus;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
