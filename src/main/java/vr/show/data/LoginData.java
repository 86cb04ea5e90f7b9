/*
 * Holds the login response, which the API parser maps with Gson from the whole body: the user
 * record in dbUser, the resCode and the islogin value.
 */
package vr.show.data;

public class LoginData {

    private UserData dbUser;
    private int resCode;
    private int islogin;

    public UserData getDbUser() {
        return dbUser;
    }

    public void setDbUser(UserData dbUser) {
        this.dbUser = dbUser;
    }

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public int getIslogin() {
        return islogin;
    }

    public void setIslogin(int islogin) {
        this.islogin = islogin;
    }

}
