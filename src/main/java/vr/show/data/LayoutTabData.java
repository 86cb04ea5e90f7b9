/*
 * Holds one tab of the layout: its module, rank, title and the catalogs listed under it. It can be
 * passed between Android components either as a Parcelable or by Java serialization, and it is
 * filled from JSON by Gson in the API parser.
 */
package vr.show.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * description:tab标签页的数据封装类
 */
public class LayoutTabData  implements Serializable, Parcelable {

    private int module;
    private int rank;
    private String title;
    /**
     * Starts as an empty list, so getCatalog returns non-null unless setCatalog stores null.
     */
    private ArrayList<CataLogData> catalog = new ArrayList<>();


    public LayoutTabData() {
    }

    /**
     * Reads module, rank and title in the order writeToParcel writes them. An instance built here
     * keeps the empty default catalog.
     */
    protected LayoutTabData(Parcel in) {
        module = in.readInt();
        rank = in.readInt();
        title = in.readString();
    }

    public int getModule() {
        return module;
    }

    public void setModule(int module) {
        this.module = module;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<CataLogData> getCatalog() {
        return catalog;
    }

    public void setCatalog(ArrayList<CataLogData> catalog) {
        this.catalog = catalog;
    }

    public static final Creator<LayoutTabData> CREATOR = new Creator<LayoutTabData>() {
        @Override
        public LayoutTabData createFromParcel(Parcel in) {
            return new LayoutTabData(in);
        }

        @Override
        public LayoutTabData[] newArray(int size) {
            return new LayoutTabData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes must match the Parcel constructor, or the fields are read back
     * shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(module);
        dest.writeInt(rank);
        dest.writeString(title);
    }

    @Override
    public String toString() {
        return "LayoutTabData{" +
                "module=" + module +
                ", rank=" + rank +
                ", title='" + title + '\'' +
                ", catalog=" + catalog +
                '}';
    }
}
