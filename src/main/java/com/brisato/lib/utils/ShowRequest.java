/*
 * Collects the device, app and screen values for a show-info request and turns them into a
 * NetworkTask. The inner Builder owns its own ShowRequest. Callers may set fields through
 * getRequest() first. create() then overwrites most fields with values read from the device and
 * configuration, copies each field into a named string parameter, attaches the request to the task
 * and returns it for the NET_TASK_CHECK_SHOWINFO id.
 */
package com.brisato.lib.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.brisato.lib.controller.BrisatoCheckUtil;

public class ShowRequest {
    int sdkversion = 0;
    int androidversion = 0;
    /**
     * appVersion has no getter or setter; only create() fills it, from the app's version name.
     */
    String appVersion = "";
    String packageName = "";
    String androidVersionName = "";
    int age;
    String lang;
    String imageFormat = "png";
    String platform = "android";
    String channel;
    /**
     * Unless set before create(), width and height keep these defaults and go out as the width and
     * height parameters, apart from maxw/maxh.
     */
    int height = 480;
    int width = 320;
    float dimenDpi = 1.0f;
    /**
     * create() replaces maxWidth and maxHeight with the display's pixel size, so these defaults
     * are not what gets sent.
     */
    int maxWidth = 1920;
    int maxHeight = 1080;
    boolean dimenstrict = false;
    String googleAdId;
    boolean googleDnt = false;
    String userId;
    String carrier;
    int carrierCode;
    String session;
    int male;
    String keywords;
    String model;
    
    /**
     * The context is not read; every field starts from its initializer until a setter or
     * Builder.create() changes it.
     */
    public ShowRequest(Context context) {
        
    }

    public int getSdkversion() {
        return sdkversion;
    }

    public void setSdkversion(int sdkversion) {
        this.sdkversion = sdkversion;
    }

    public int getAndroidversion() {
        return androidversion;
    }

    public void setAndroidversion(int androidversion) {
        this.androidversion = androidversion;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAndroidVersionName() {
        return androidVersionName;
    }

    public void setAndroidVersionName(String androidVersion) {
        this.androidVersionName = androidVersion;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getImageFormat() {
        return imageFormat;
    }

    public void setImageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public float getDimenDpi() {
        return dimenDpi;
    }

    public void setDimenDpi(float dimen) {
        this.dimenDpi = dimen;
    }

    public boolean isDimenstrict() {
        return dimenstrict;
    }

    public void setDimenstrict(boolean dimenstrict) {
        this.dimenstrict = dimenstrict;
    }

    public String getGoogleAdId() {
        return googleAdId;
    }

    public void setGoogleAdId(String googleAdId) {
        this.googleAdId = googleAdId;
    }

    public boolean isGoogleDnt() {
        return googleDnt;
    }

    public void setGoogleDnt(boolean googleDnt) {
        this.googleDnt = googleDnt;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public int getCarrierCode() {
        return carrierCode;
    }

    public void setCarrierCode(int carrierCode) {
        this.carrierCode = carrierCode;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getMale() {
        return male;
    }

    public void setMale(int male) {
        this.male = male;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
    
    
    /**
     * Builder is an inner, non-static class, so creating one needs an enclosing ShowRequest
     * (outer.new Builder(ctx)). It still builds a separate ShowRequest of its own. The annotation
     * covers getRealMetrics, which exists from API 17 (JELLY_BEAN_MR1).
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public class Builder {
        
        Context context;
        ShowRequest request;
        
        public Builder(Context context) {
            this.context = context;
            request = new ShowRequest(context);
        }
        
        /**
         * Lets callers set the fields create() leaves alone (keywords, session, width, height,
         * imageFormat, dimenstrict, googleDnt, carrierCode) before calling it; create() overwrites
         * any other field set this way.
         */
        public ShowRequest getRequest() {
            return request;
        }
        
        /**
         * Returns null when there is no context. Primitives become text by concatenation with an
         * empty string, e.g. age -1 becomes "-1" and a density of 2.75 becomes "2.75".
         */
        public NetworkTask create() {
            if(context == null) {
                return null;
            }
            NetworkTask task = new NetworkTask(ShowUrls.NET_TASK_CHECK_SHOWINFO);
            // The local refers to the same object as the field, so every value set here is also
            // visible through getRequest().
            ShowRequest request = this.request;
            // These values are fixed rather than read: age -1, carrier "unknown", platform
            // "android", male 1, sdkversion 270, and googleAdId "unknown" further down.
            request.age = -1;
            request.androidversion =  BrisatoCheckUtil.getAndroidVersion();
            request.androidVersionName = BrisatoCheckUtil.getAndroidVersionName();
            request.appVersion =  BrisatoCheckUtil.getAppVersionName(context);
            request.carrier = "unknown";
            request.platform =  "android";
            request.userId = DeviceUuidFactory.getDeviceId(context);
            request.male = 1;
            request.channel = BrisatoConfig.getInstance().CHANNEL_CODE;
            request.packageName = context.getPackageName();
            request.sdkversion = 270;
            
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            // Below API 17, dm is never filled, so dimenDpi, maxw and maxh go out with the values
            // of a fresh DisplayMetrics. getRealMetrics reports the full display without
            // subtracting window decor, e.g. 1080 x 1920 on a portrait phone.
            if(request.androidversion >= 17) {
                wm.getDefaultDisplay().getRealMetrics(dm);
            }
            request.dimenDpi = dm.density;
            request.maxWidth = dm.widthPixels;
            request.maxHeight = dm.heightPixels;
            request.lang = BrisatoCheckUtil.getCurrentLang(context);
            request.googleAdId = "unknown";
            request.model = android.os.Build.MODEL;

            // The request travels with the task as its attach object, and the token carries this
            // context's toString() text.
            task.attach = request;
            task.token = "getshow:"+context.toString();
            // channel, platform and userId are each added twice with the same value; what that
            // does depends on NetworkTask.addPara.
            task.addPara("age", request.age + "");
            task.addPara("andver", request.androidversion + "");
            task.addPara("andvername", request.androidVersionName);
            task.addPara("appver", request.appVersion);
            task.addPara("carrier", request.carrier);
            task.addPara("carrierCode", request.carrierCode + "");
            task.addPara("channel", request.channel);
            task.addPara("platform", request.platform);
            task.addPara("userId", request.userId);
            task.addPara("male", request.male + "");
            task.addPara("channel", request.channel);
            task.addPara("pkg", request.packageName);
            task.addPara("sdkver", request.sdkversion + "");
            task.addPara("dimenDpi", request.dimenDpi + "");
            task.addPara("dimenstrict", request.dimenstrict + "");
            task.addPara("maxw", request.maxWidth + "");
            task.addPara("maxh", request.maxHeight + "");
            task.addPara("langId", request.lang);
            task.addPara("googleAdId", request.googleAdId);
            task.addPara("googleDnt", request.googleDnt + "");
            task.addPara("img", request.imageFormat + "");
            task.addPara("width", request.width + "");
            task.addPara("height", request.height + "");
            // keywords and session stay null unless they were set through getRequest() before
            // create().
            task.addPara("keywords", request.keywords);
            task.addPara("model", request.model);
            task.addPara("platform", request.platform);
            task.addPara("session", request.session);
            task.addPara("userId", request.userId);
            return task;
        }
    }
    
}
