/*
 * Gson target for the photo upload response. The parser copies picAbosolutePath into its head
 * image URL, and resCode holds the numeric result code.
 */
package vr.show.data;

public class UpdatePhotoData {
    private String picAbosolutePath;
    private int resCode;

    public String getPicAbosolutePath() {
        return picAbosolutePath;
    }

    public void setPicAbosolutePath(String picAbosolutePath) {
        this.picAbosolutePath = picAbosolutePath;
    }

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }
}
