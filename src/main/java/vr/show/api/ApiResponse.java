/*
 * Turns raw JSON bodies from a set of app endpoints into typed values held on one parser object.
 * xUtils calls afterRequest and then parse on the same instance. parse matches the stored path
 * against fixed strings and runs at most one branch. That branch writes its own fields and leaves
 * every other field as it was, so results of earlier parses on the same instance stay readable.
 * Exceptions thrown while parsing are logged and not rethrown. The two static helpers parse a body
 * on their own and touch no instance state.
 */
package vr.show.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.annotation.HttpResponse;
import org.xutils.http.app.ResponseParser;

import vr.show.data.CataLogData;
import vr.show.data.LayoutTabData;
import vr.show.data.LoginData;
import vr.show.data.RegisterData;
import vr.show.data.UpdatePhotoData;
import vr.show.data.VideoData;
import vr.show.utils.LogUtil;

/**
 * Response parser for xUtils. afterRequest stores the request's "path" parameter, and parse uses
 * it to choose which fields to fill. parse returns this instance, so callers read results through
 * the getters.
 */
@HttpResponse(parser = ApiResponse.class)
public class ApiResponse implements ResponseParser<String> {
    /**
     * Compared by exact string match in parse. A null or unknown path matches no branch, so only
     * the raw result is stored.
     */
    private String apiPath;
    /**
     * Cleared at the start of each layout parse, so it holds only the tabs of the latest layout
     * response.
     */
    private List<LayoutTabData> tabInfos = new ArrayList<LayoutTabData>();
    private ArrayList<LayoutTabData> keyWordTabInfos = new ArrayList<LayoutTabData>();
    /**
     * Keyed by sid + "_" + pageNum; for example, sid 12 page 3 gives "12_3". Entries are never
     * removed, so pages pile up across parses on one instance, and a repeated key replaces the
     * earlier page.
     */
    private HashMap<String, CataLogData> cataLogInfoHashMap = new HashMap<String, CataLogData>();
    private ArrayList<CataLogData> customInfos = new ArrayList<CataLogData>();
    private RegisterData registerData;
    private LoginData loginData;
    /**
     * These four codes hold the resCode of the matching update response and stay 0 until such a
     * response is parsed.
     */
    private int nickNameResCode;//昵称修改结果
    private int sexModifyResCode;//   性别修改结果
    private int birthdayModifyReCode;//生日修改结果
    private int emailModifyResCode;//邮箱修改结果
    private UpdatePhotoData updatePhotoData;
    private String updateHeadUrl;//修改头像的图片地址

    /**
     * Overwritten for every tab, so after a layout parse it holds the module of the last tab. An
     * empty tabList leaves it unchanged.
     */
    private int moduleId;
    /**
     * apk更新
     */
    private boolean appForceUpdate;
    private String appUpdateUrl;
    private String appUpdateDesc;//app更新内容描述

    /**
     * 社区数据
     */
    private String communityData;

    /**
     * The raw body of the most recent parse, kept even when that body failed to parse.
     */
    public String getResult() {
        return result;
    }

    private String result;

    private int catalogId;
    private VideoData videoDetail;

    @Override
    public void beforeRequest(org.xutils.http.request.UriRequest request) throws Throwable {
    }

    @Override
    public void afterRequest(org.xutils.http.request.UriRequest request) throws Throwable {
        // Runs after the request and before parse, and sets the path that parse dispatches on. It reads only the first
        // value of the "path" parameter and expects at least one to exist.
        apiPath = request.getParams().getParams("path").get(0).getValueStrOrNull();
        LogUtil.log("checkResponse:" + apiPath);
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        // Stored before any parsing, so the raw body is available even when the branch below
        // throws.
        this.result = result;
        LogUtil.log(apiPath + "parse:" + result);
        try {
            if ("vr/AppLayoutAction".equals(apiPath)) {
                tabInfos.clear();
                // Expects a top-level object with a "tabList" array. Without it the size call
                // fails, the catch below logs it, and tabInfos stays empty because it was already
                // cleared.
                JsonArray jsonArray = new JsonParser().parse(result).getAsJsonObject().getAsJsonArray("tabList");
                Gson gson = new Gson();
                // For a non-generic class this type is the same as LayoutTabData.class.
                Type type = new TypeToken<LayoutTabData>() {
                }.getType();
                int size = jsonArray.size();

                for (int i = 0; i < size; i++) {
                    LayoutTabData tabInfo = gson.fromJson(jsonArray.get(i).getAsJsonObject().toString(), type);
                    moduleId = tabInfo.getModule();
                    tabInfos.add(tabInfo);
                }
            }
            else if ("vr/CatalogListAction".equals(apiPath)) {
                Gson gson = new Gson();
                // Only the nested "catalogData" object is mapped; the rest of the body is ignored.
                CataLogData cataLogInfo = gson.fromJson(new JsonParser().parse(result).getAsJsonObject().getAsJsonObject("catalogData").toString(), CataLogData.class);
                // getSubData() must return non-null here, or the catch below ends the branch
                // before anything is stored.
                cataLogInfoHashMap.put(cataLogInfo.getSid() + "_" + cataLogInfo.getSubData().getPageNum(), cataLogInfo);
                // Callers can pair this sid with a page number to look the entry up through
                // getCataLogInfo.
                catalogId = cataLogInfo.getSid();
            }
            else if ("vr/VideoDetailAction".equals(apiPath)) {
                // Null when the body is null or "videoDetail" is absent or JSON null.
                videoDetail = getVideoDetail(result);
            }
            else if ("vr/AppUpdateAction".equals(apiPath)) {
                // A null body leaves the previous update fields unchanged.
                if (result != null) {
                    // Fields are assigned in this order, so a failure on a later field leaves the
                    // earlier ones already replaced.
                    JsonObject resultObj = new JsonParser().parse(result).getAsJsonObject().getAsJsonObject("upgradeInfo");
                    appUpdateUrl = resultObj.get("releasePath").getAsString();
                    appForceUpdate = resultObj.get("updateFlag").getAsBoolean();
                    appUpdateDesc = resultObj.get("releaseDesc").getAsString();
                }
            }
            else if ("vrShowBo/register".equals(apiPath)) {
                Gson gson = new Gson();
                // Register and login map the whole body, not a nested object.
                registerData = gson.fromJson(result, RegisterData.class);
            } else if ("vrShowBo/login".equals(apiPath)) {
                Gson gson = new Gson();
                loginData = gson.fromJson(result, LoginData.class);
            } else if ("vrShowBo/updateNickname".equals(apiPath)) {
                // getInt throws when resCode is missing or not numeric. The catch below then keeps
                // the previous code.
                nickNameResCode = new JSONObject(result).getInt("resCode");
            } else if ("vrShowBo/updateSex".equals(apiPath)) {
                sexModifyResCode = new JSONObject(result).getInt("resCode");
            } else if ("vrShowBo/updateBirthday".equals(apiPath)) {
                birthdayModifyReCode = new JSONObject(result).getInt("resCode");
            } else if ("vrShowBo/updateEmail".equals(apiPath)) {
                emailModifyResCode = new JSONObject(result).getInt("resCode");
            } else if("vrShowBo/uploadPic".equals(apiPath)){
                Gson gson = new Gson();
                updatePhotoData = gson.fromJson(result, UpdatePhotoData.class);
                // Copied out so callers can read the new head image URL without unpacking
                // updatePhotoData.
                updateHeadUrl = updatePhotoData.getPicAbosolutePath();
                LogUtil.log("updatePhotoData:::" + updatePhotoData);
            } else if ("vr/KeyWordCatalogAction".equals(apiPath)) {
                // Same parsing as the layout branch, but it does not touch moduleId.
                keyWordTabInfos.clear();
                JsonArray jsonArray = new JsonParser().parse(result).getAsJsonObject().getAsJsonArray("tabList");
                Gson gson = new Gson();
                Type type = new TypeToken<LayoutTabData>() {
                }.getType();
                int size = jsonArray.size();

                for (int i = 0; i < size; i++) {
                    LayoutTabData tabInfo = gson.fromJson(jsonArray.get(i).getAsJsonObject().toString(), type);
                    keyWordTabInfos.add(tabInfo);
                }
            }else if ("vr/VRSearchAction".equals(apiPath)){
                // org.json extracts the array, then Gson maps its text. customInfos is replaced by
                // a new list rather than cleared.
                JSONArray jsonArray = new JSONObject(result).getJSONArray("tabCatalog");
                Type type = new TypeToken<ArrayList<CataLogData>>() {
                }.getType();
                Gson gson = new Gson();
                customInfos = gson.fromJson(jsonArray.toString(), type);
            } else if("auth/check.php".equals(apiPath)){
                // This body is kept unparsed.
                communityData = result;
                LogUtil.log("communityData:"+communityData);
            }
        } catch (Exception e) {
            LogUtil.log("parse error:" + e.getLocalizedMessage());
        }
        // Returning the parser itself makes this instance the result xUtils hands on.
        return this;
    }
    /**
     * Builds VideoData by hand from org.json reads. Every get runs before any setter, so a missing
     * or mistyped field ends in a VideoData with no fields set rather than null.
     */
    private VideoData getVideoDetail(String jsonStr) {
        if (jsonStr == null)
            return null;
        VideoData data = new VideoData();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // isNull is true both for an absent key and for an explicit JSON null.
            if(jsonObj.isNull("videoDetail")){
                return null;
            }
            JSONObject dataObj = jsonObj.getJSONObject("videoDetail");

            String actor = dataObj.getString("actor");
            String director = dataObj.getString("director");
            int category = dataObj.getInt("category");
            long download = dataObj.getLong("download");
            String detail = dataObj.getString("intro");
            int id = dataObj.getInt("recordId");
            String url = dataObj.getString("resUrl");
            long size = dataObj.getLong("size");
            String thumbnailUrl = dataObj.getString("thumbnailUrl");
            String videoTitle = dataObj.getString("title");
            String vid = dataObj.getString("vid");
            int platform = dataObj.getInt("platform");
            int isdownload = dataObj.getInt("isDownload");
            int format = dataObj.getInt("format");
            data.setActor(actor);
            data.setDirector(director);
            data.setDetail(detail);
            data.setRid(id);
            data.setUrl(url);
            data.setSize(size);
            data.setVideoThumbnailUrl(thumbnailUrl);
            data.setName(videoTitle);
            // Every detail parsed here starts with video status 0.
            data.setVideoStatus(0);
            data.setVid(vid);
            data.setPlatform(platform);
            data.setIsDownload(isdownload);
            data.setFormat(format);

        } catch (JSONException jEX) {

            jEX.printStackTrace();

        }
        return data;
    }


    /**
     * Lets a caller choose the parse branch without afterRequest, for example before calling parse
     * directly.
     */
    public void setApiPath(String apiPath) {
        this.apiPath = apiPath;
    }

    public String getApiPath() {
        return apiPath;
    }


    /**
     * Returns the module of the last tab from the most recent layout parse.
     */
    public int getMoudle() {
        return moduleId;
    }

    public List<LayoutTabData> getTabInfos() {
        return tabInfos;
    }

    /**
     * Converts the whole tabList array in one Gson call. On a JSONException it returns an empty
     * list.
     */
    public static List<LayoutTabData> getAllVideoData(String result) {
        List<LayoutTabData> tabDatas = new ArrayList<LayoutTabData>();
        try {
            JSONArray data = new JSONObject(result).getJSONArray("tabList");
            Type type = new TypeToken<ArrayList<LayoutTabData>>() {
            }.getType();
            Gson gson = new Gson();
            tabDatas = gson.fromJson(data.toString(), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tabDatas;
    }

    /**
     * On a JSONException it returns an empty CataLogData. result must be non-null, because only
     * JSONException is caught.
     */
    public static CataLogData getModuleCataLogData(String result) {
        CataLogData cataLogData = new CataLogData();
        try {
            JSONObject data = new JSONObject(result.toString()).getJSONObject("catalogData");
            Type type = new TypeToken<CataLogData>() {
            }.getType();
            Gson gson = new Gson();
            cataLogData = gson.fromJson(data.toString(), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cataLogData;
    }

    /**
     * Builds the same sid_page key that parse stores under. It returns null when that page has not
     * been parsed on this instance.
     */
    public CataLogData getCataLogInfo(int catalog, int pageNum) {
        return cataLogInfoHashMap.get(catalog + "_" + pageNum);
    }

    public int getCatalogId() {
        return catalogId;
    }

    public VideoData getVideoDetail() {
        return videoDetail;
    }

    public String getAppUpdateUrl() {
        return appUpdateUrl;
    }

    public boolean isAppForceUpdate() {
        return appForceUpdate;
    }

    public RegisterData getRegisterData() {
        return registerData;
    }

    public LoginData getLoginData() {
        return loginData;
    }

    public int getNickNameResCode() {
        return nickNameResCode;
    }

    public int getSexModifyResCode() {
        return sexModifyResCode;
    }

    public int getBirthdayModifyReCode() {
        return birthdayModifyReCode;
    }

    public int getEmailModifyResCode() {
        return emailModifyResCode;
    }

    public UpdatePhotoData getUpdatePhotoData() {
        return updatePhotoData;
    }

    public String getUpdateHeadUrl() {
        return updateHeadUrl;
    }

    public String getAppUpdateDesc() {
        return appUpdateDesc;
    }

    public ArrayList<LayoutTabData> getKeyWordTabInfos() {
        return keyWordTabInfos;
    }

    public ArrayList<CataLogData> getCustomInfos() {
        return customInfos;
    }

    public String getCommunityData() {
        return communityData;
    }
}
