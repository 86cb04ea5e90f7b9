package vr.show.data;

/**
 * A hot search word; type 4 a video (rid is its record id), type 1 an app.
 */
public class SearchInfo {

    private int rid;
    private String name;
    private int type;

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
