package vr.show.data;

import java.util.List;

/**
 * A row of the home list: a topic picture or a titled grid of videos.
 */
public class ModuleInfo {

    private int type;
    private String title;
    private int moduleId;
    private int rank;
    private int catalogId;
    private boolean more;
    private String imgUrl;
    private List<VideoData> infos;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public List<VideoData> getInfos() {
        return infos;
    }

    public void setInfos(List<VideoData> infos) {
        this.infos = infos;
    }
}
