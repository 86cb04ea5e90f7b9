/*
 * Collects server addresses, API paths and one request-parameter class per endpoint. Each ApiParam
 * subclass fills its body parameters in its constructor, and its @HttpRequest annotation picks the
 * host, the path and the builder. The builder joins host and path into the URL and adds the path
 * as a body parameter; ApiParamsBuilder also adds VERSION. getApiPath returns the same path, which
 * ApiCenter uses to tag null responses and failures for listeners. Some constructors also write
 * the static fields loginType and updateType, which keep the last value written.
 */
package vr.show.api;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

public class ApiConstant {

    public final static String TEST_HOST = "http://203.0.113.10:8080/VRShow";
    /**
     * Every annotated param class below targets HOST except ApiCommunityAuth, which targets
     * COMMUNITY_HOST.
     */
    public final static String HOST = "http://app.showhost.example:8080/VRShow";
    public final static String LOCAL_HOST = "http://192.168.2.45/showbo";
    public final static String COMMUNITY_HOST = "http://bbs.showhost.example:8083";    //论坛服务器
    /**
     * COMMUNITY_URL is COMMUNITY_HOST joined with the same path as API_COMMUNITY_AUTH.
     */
    public final static String COMMUNITY_URL = COMMUNITY_HOST + "/auth/check.php";//论坛验证

    /**
     * Paths are relative; the builders join them as host + "/" + path, so HOST with API_LOGIN ends
     * in /VRShow/vrShowBo/login.
     */
    public final static String API_REGESTER = "vrShowBo/register";
    public final static String API_LOGIN = "vrShowBo/login";
    public final static String API_CHANGE_NICKNAME = "vrShowBo/updateNickname";
    public final static String API_SEX_MODIFY = "vrShowBo/updateSex";
    public final static String API_BIRTHDAY_MODIFY = "vrShowBo/updateBirthday";
    public final static String API_EMAIL_MODIFY = "vrShowBo/updateEmail";
    public final static String API_UPDATE_USER_PHOTO = "vrShowBo/uploadPic";

    public final static String API_GET_APP_LAYOUT = "vr/AppLayoutAction";
    public final static String API_GET_MODULE_CATALOG = "vr/CatalogListAction";
    public final static String API_GET_VIDEO_DETAIL = "vr/VideoDetailAction";
    public final static String API_GET_APP_DETAIL = "vr/AppDetailAction";
    public final static String API_CHECK_UPDATE = "vr/AppUpdateAction";
    public final static String API_GET_PLATFORM_URL = "vr/VideoLinkAction";
    /**
     * This one is a complete URL rather than a path relative to a host.
     */
    public final static String API_FEED_BACK = "http://stat.feedback.example/FeedBack/usr/UserFeedBackAction";
    public final static String API_GET_NEWS_INFO = "vr/NewsEntryAction";
    public final static String API_GET_KEY_WORD = "vr/KeyWordCatalogAction";
    public final static String API_SEARCH = "vr/VRSearchAction";
    public final static String API_COMMUNITY_AUTH = "auth/check.php";

    public final static String VIDEO_MODEL = "video";
    public final static String VR_MODEL = "vr";
    /**
     * MODEL is sent as the model parameter by the update, keyword and search requests; the other
     * requests that send model take it from their caller.
     */
    public static final String MODEL = "xiubo";
    /**
     * Written by ApiLoginParam's constructor and holds the type of the most recently created login
     * request.
     */
    public static int loginType;
    /**
     * Written by ApiAppUpdateParam's constructor and holds the tag of the most recently created
     * update check.
     */
    public static String updateType;
    /**
     * Filled with the app's version code by MyApplication at startup; ApiParamsBuilder sends it as
     * version.
     */
    public static String VERSION = "";

    /**
     * Base for every request class; getApiPath lets ApiCenter name the endpoint when a response is
     * null or a request fails.
     */
    public static abstract class ApiParam extends RequestParams {

        public abstract String  getApiPath();
    }

    /**
     * The account requests, from here through ApiUpdateUserPhotoParam, use ApiBaseParamsBuilder
     * and so carry no version field.
     */
    @HttpRequest(host = HOST, path = API_REGESTER, builder = ApiBaseParamsBuilder.class)
    public static class ApiRegisterParam extends ApiParam {

        public ApiRegisterParam(String telephoneNum, String password) {
            addBodyParameter("telephoneNum", telephoneNum);
            addBodyParameter("password", password);
        }

        @Override
        public String getApiPath() {
            return API_REGESTER;
        }
    }

    @HttpRequest(host = HOST, path = API_LOGIN, builder = ApiBaseParamsBuilder.class)
    public static class ApiLoginParam extends ApiParam {

        public ApiLoginParam(String telephoneNum, String password, int type) {
            // Writes the static loginType, so creating a login param changes shared state even if
            // it is never sent.
            loginType = type;
            addBodyParameter("telephoneNum", telephoneNum);
            addBodyParameter("password", password);
        }

        @Override
        public String getApiPath() {
            return API_LOGIN;
        }
    }

    @HttpRequest(host = COMMUNITY_HOST, path = API_COMMUNITY_AUTH, builder = ApiBaseParamsBuilder.class)
    public static class ApiCommunityAuth extends ApiParam {

        /**
         * The password argument is sent under the field name token, and type under islogin.
         */
        public ApiCommunityAuth(String userName, String password, String email, String type) {
            addBodyParameter("username", userName);
            addBodyParameter("token", password);
            addBodyParameter("emailaddr", email);
            addBodyParameter("islogin", type);
        }

        @Override
        public String getApiPath() {
            return API_COMMUNITY_AUTH;
        }
    }

    @HttpRequest(host = HOST, path = API_CHANGE_NICKNAME, builder = ApiBaseParamsBuilder.class)
    public static class ApiChangeNicknameParam extends ApiParam {

        public ApiChangeNicknameParam(String vrShowNum, String nickname) {
            addBodyParameter("vrShowId", vrShowNum);
            addBodyParameter("nickname", nickname);
        }

        @Override
        public String getApiPath() {
            return API_CHANGE_NICKNAME;
        }
    }

    @HttpRequest(host = HOST, path = API_SEX_MODIFY, builder = ApiBaseParamsBuilder.class)
    public static class ApiSexModifyParam extends ApiParam {

        public ApiSexModifyParam(String vrShowNum, int sex) {
            addBodyParameter("vrShowId", vrShowNum);
            // Numbers are sent as decimal text, e.g. sex 1 becomes "1"; the ids and page values
            // below are converted the same way.
            addBodyParameter("sex", sex + "");
        }

        @Override
        public String getApiPath() {
            return API_SEX_MODIFY;
        }
    }

    @HttpRequest(host = HOST, path = API_EMAIL_MODIFY, builder = ApiBaseParamsBuilder.class)
    public static class ApiEmailModifyParam extends ApiParam {

        public ApiEmailModifyParam(String vrShowNum, String email) {
            addBodyParameter("vrShowId", vrShowNum);
            addBodyParameter("email", email);
        }

        @Override
        public String getApiPath() {
            return API_EMAIL_MODIFY;
        }
    }

    @HttpRequest(host = HOST, path = API_BIRTHDAY_MODIFY, builder = ApiBaseParamsBuilder.class)
    public static class ApiBirthdayModify extends ApiParam {

        public ApiBirthdayModify(String vrShowNum, String birthday) { //生日
            addBodyParameter("vrShowId", vrShowNum);
            addBodyParameter("birthday", birthday);
        }

        @Override
        public String getApiPath() {
            return API_BIRTHDAY_MODIFY;
        }
    }

    @HttpRequest(host = HOST, path = API_UPDATE_USER_PHOTO, builder = ApiBaseParamsBuilder.class)
    public static class ApiUpdateUserPhotoParam extends ApiParam {

        public ApiUpdateUserPhotoParam(String vrShowNum, File headFile) {
            // xUtils 3.8.5 sends a file only in a multipart body
            setMultipart(true);
            addBodyParameter("vrShowId", vrShowNum);
            addBodyParameter("file", headFile);
        }

        @Override
        public String getApiPath() {
            return API_UPDATE_USER_PHOTO;
        }
    }


    /**
     * Every request from here on uses ApiParamsBuilder, so each also carries the version
     * parameter.
     */
    @HttpRequest(host = HOST, path = API_CHECK_UPDATE, builder = ApiParamsBuilder.class)
    public static class ApiAppUpdateParam extends ApiParam {

        public ApiAppUpdateParam(String tag) {
            // The tag is kept in the static updateType, not sent; the body holds only model.
            updateType = tag;
            addBodyParameter("model", MODEL);
        }

        @Override
        public String getApiPath() {
            return API_CHECK_UPDATE;
        }
    }


    @HttpRequest(host = HOST, path = API_GET_APP_DETAIL, builder = ApiParamsBuilder.class)
    public static class ApiAppDetailParam extends ApiParam {

        public ApiAppDetailParam(int appid) { //应用的id
            addBodyParameter("appid", String.valueOf(appid));
        }

        @Override
        public String getApiPath() {
            return API_GET_APP_DETAIL;
        }
    }




    @HttpRequest(host = HOST, path = API_GET_VIDEO_DETAIL, builder = ApiParamsBuilder.class)
    public static class ApiVideoDetailParam extends ApiParam {

        public ApiVideoDetailParam(int vid, String model) { //影片的id
            addBodyParameter("model", model);
            addBodyParameter("vid", String.valueOf(vid));
        }

        @Override
        public String getApiPath() {
            return API_GET_VIDEO_DETAIL;
        }
    }

    @HttpRequest(host = HOST, path = API_GET_MODULE_CATALOG, builder = ApiParamsBuilder.class)
    public static class ApiModuleCatalogParam extends ApiParam {

        /**
         * The page values are passed through unchanged, and no range is checked here.
         */
        public ApiModuleCatalogParam(int module, int catalog, int pageNum, int pageSize, String model) { //模块的id & 目录id & 页码 & 每页的数据
            addBodyParameter("module", String.valueOf(module));
            addBodyParameter("catalog", String.valueOf(catalog));
            addBodyParameter("pageNum", String.valueOf(pageNum));
            addBodyParameter("pageSize", String.valueOf(pageSize));
            addBodyParameter("model", model);
        }

        @Override
        public String getApiPath() {
            return API_GET_MODULE_CATALOG;
        }
    }

    @HttpRequest(host = HOST, path = API_GET_KEY_WORD, builder = ApiParamsBuilder.class)
    public static class ApiKeyWordParam extends ApiParam {

        public ApiKeyWordParam() {
            addBodyParameter("model", MODEL);
        }

        @Override
        public String getApiPath() {
            return API_GET_KEY_WORD;
        }
    }

    @HttpRequest(host = HOST, path = API_GET_APP_LAYOUT, builder = ApiParamsBuilder.class)
    public static class ApiLayoutParam extends ApiParam {

        public ApiLayoutParam(String model) {
            addBodyParameter("model", model);
        }

        @Override
        public String getApiPath() {
            return API_GET_APP_LAYOUT;
        }
    }

    @HttpRequest(host = HOST, path = API_GET_NEWS_INFO, builder = ApiParamsBuilder.class)
    public static class ApiNewsInfoParam extends ApiParam {

        /**
         * Adds no fields itself; the request body holds only the path and version added by
         * ApiParamsBuilder.
         */
        public ApiNewsInfoParam() {

        }

        @Override
        public String getApiPath() {
            return API_GET_NEWS_INFO;
        }
    }

    @HttpRequest(host = HOST, path = API_GET_PLATFORM_URL, builder = ApiParamsBuilder.class)
    public static class ApiGetPlatformUrl extends ApiParam {

        /**
         * Sends the same model and vid fields as ApiVideoDetailParam, but to API_GET_PLATFORM_URL.
         */
        public ApiGetPlatformUrl(int vid, String model) {
            addBodyParameter("model", model);
            addBodyParameter("vid", String.valueOf(vid));
        }

        @Override
        public String getApiPath() {
            return API_GET_PLATFORM_URL;
        }
    }

    @HttpRequest(host = HOST, path = API_SEARCH, builder = ApiParamsBuilder.class)
    public static class ApiSearchParam extends ApiParam {

        /**
         * The page argument is sent under the name pageNum, matching ApiModuleCatalogParam.
         */
        public ApiSearchParam(String keyword, int page, int pageSize) {
            addBodyParameter("pageNum", String.valueOf(page));
            addBodyParameter("pageSize", String.valueOf(pageSize));
            addBodyParameter("keyword", keyword);
            addBodyParameter("model", MODEL);
        }

        @Override
        public String getApiPath() {
            return API_SEARCH;
        }
    }
}
