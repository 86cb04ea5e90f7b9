package vr.show.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a catalog's items (Gson: the field names are the JSON keys).
 */
public class SubData implements Serializable {

    private int pageNum;
    private int pageCount;
    private ArrayList<SubItemData> list;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public ArrayList<SubItemData> getList() {
        return list;
    }

    public void setList(ArrayList<SubItemData> list) {
        this.list = list;
    }
}
