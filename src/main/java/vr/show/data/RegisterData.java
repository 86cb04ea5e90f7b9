package vr.show.data;

/**
 * The register reply: resCode 0 done, 1 failed, 2 the number exists (Gson).
 */
public class RegisterData {

    private int resCode;

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }
}
