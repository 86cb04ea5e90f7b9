/*
 * Stores the user's account, login state and download settings in a private SharedPreferences file
 * named pref_vrshow, through a lazily created shared instance. Each setter writes one key and uses
 * apply, which updates memory at once and writes to disk later. Getters fall back to a default
 * when the key is absent: an empty string, false, or true for the download-only-wifi flag.
 */
package vr.show.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
    protected String mPrefName = "pref_vrshow";
    protected Context mContext;
    protected SharedPreferences mPreferences;
    /**
     * The shared instance, created on the first getInstance call and then kept for the life of the
     * process.
     */
    private static PreferencesUtil self = null;
    private static final String USER_ACCOUNT = "account";
    private static final String PASSWORD = "password";
    private static final String USER_LOGIN = "isLogin";
    /**
     * This key string is also used in SettingPreferencesUtils, but that class uses the default
     * preferences file. The two flags are stored separately and can differ.
     */
    private static final String DOWNLOAD_ONLY_WIFI = "download_only_wifi";
    private static final String USER_ID = "userId";
    private static final String UPDATE_HAED_URL = "updateHeadUrl";
    private static final String STORE_INSTALL_PROMPTED = "isStoreInstallPrompt";


    /**
     * A null context leaves mPreferences null, and every getter and setter on that instance would
     * then throw a NullPointerException.
     */
    public PreferencesUtil(Context context) {
        if(context != null) {
            mContext = context;
            mPreferences = mContext.getSharedPreferences(mPrefName, mContext.MODE_PRIVATE);
        }
    }

    /**
     * Only the first call's context is used. Later calls return the same instance and ignore their
     * context. The method is synchronized so that two threads cannot both create an instance.
     */
    public static synchronized PreferencesUtil getInstance(Context context) {
        if(self == null)
        {
            self = new PreferencesUtil(context);
        }
        return self;
    }

    public void setUserAccount(String account) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(USER_ACCOUNT, account);
        editor.apply();
    }

    public String getUserAccount() {
        return mPreferences.getString(USER_ACCOUNT, "");
    }

    public void setPassword(String password) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PASSWORD, password);
        editor.apply();
    }

    public String getPassword() {
        return mPreferences.getString(PASSWORD, "");
    }

    public void setUserLogin(Boolean isLogin) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(USER_LOGIN, isLogin);
        editor.apply();
    }

    public Boolean getUserLogin() {
        return mPreferences.getBoolean(USER_LOGIN, false);
    }

    public void setDownloadWifi(Boolean isWlan) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(DOWNLOAD_ONLY_WIFI, isWlan);
        editor.apply();
    }

    /**
     * Defaults to true, so downloads are limited to Wi-Fi until the user sets the flag to false.
     */
    public Boolean getDownloadWifi() {
        return mPreferences.getBoolean(DOWNLOAD_ONLY_WIFI, true);
    }

    public void setUserId(String userId) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(USER_ID, userId);
        editor.apply();
    }

    public String getUserId() {
        return mPreferences.getString(USER_ID, "");
    }

    public void setUpdateHeadUrl(String head) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(UPDATE_HAED_URL, head);
        editor.apply();
    }

    public String getUpdateHeadUrl() {
        return mPreferences.getString(UPDATE_HAED_URL, "");
    }

    public void setStoreInstallPrompted(boolean isPrompt) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(STORE_INSTALL_PROMPTED, isPrompt);
        editor.apply();
    }

    public Boolean getStoreInstallPrompted() {
        return mPreferences.getBoolean(STORE_INSTALL_PROMPTED, false);
    }
}
