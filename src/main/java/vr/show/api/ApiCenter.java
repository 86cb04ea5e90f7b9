/*
 * Sends requests as HTTP POST through xUtils and passes each result to every registered
 * ApiCallback. The single shared instance comes from getInstance. Listeners register and
 * unregister themselves, and each listener receives every response, so it must use the api path to
 * pick out its own. The returned Cancelable lets callers stop a request.
 */
package vr.show.api;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.x;

import vr.show.utils.LogUtil;

public class ApiCenter {

    private static ApiCenter self;
    private ArrayList<ApiCallback> apiResponseCallBacks = new ArrayList<>();

    /**
     * Creates the instance on the first call, taking the class lock only while it is still null.
     */
    public static ApiCenter getInstance() {
        if(self == null) {
            synchronized(ApiCenter.class) {
                if (self==null) {
                    self = new ApiCenter();
                }
            }
        }
        return self;
    }

    private ApiCenter() {
    }

    public Callback.Cancelable send(final ApiConstant.ApiParam requestParams) {

        Callback.CommonCallback<ApiResponse> defaulCallback = new Callback.CommonCallback<ApiResponse>() {


            @Override
            public void onSuccess(ApiResponse result) {

                // Holds the list's lock while notifying listeners.
                synchronized(apiResponseCallBacks) {

                    for (ApiCallback callback : apiResponseCallBacks) {
                        try {
                            // A null result is replaced by an empty ApiResponse tagged with the
                            // request's api path, so listeners never get null. Because result is
                            // reassigned, every later listener takes the first branch.
                            if(result != null) {
                                callback.onSuccess(result);
                            } else {

                                result = new ApiResponse();
                                result.setApiPath(requestParams.getApiPath());

                                callback.onSuccess(result);
                                LogUtil.log(requestParams.getApiPath() + "返回的数据为null");
                            }
                        } catch (Exception e) {
                            String errorMsg = callback.getClass().getSimpleName() + "的onSuccess处理出错，请检查相关代码：" + e.getMessage();
                            LogUtil.log("ApiCenter:send->" + requestParams + "-----" + errorMsg);
                            // A listener's exception is logged and rethrown as a RuntimeException,
                            // which stops notification of the remaining listeners.
                            throw new RuntimeException(errorMsg);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                synchronized(apiResponseCallBacks){
                    for (ApiCallback callback : apiResponseCallBacks) {
                        // Every listener gets the failing request's api path along with the error.
                        callback.onFailed(requestParams.getApiPath(), ex);
                    }
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogUtil.log("onCancelled_" + cex.getLocalizedMessage());
            }

            @Override
            public void onFinished() {
                LogUtil.log("onFinished");
            }
        };

        return x.http().post(requestParams, defaulCallback);
    }

    /**
     * Duplicate registrations are ignored, so one listener is called once per response.
     */
    public void registerApiResponseCallBack(ApiCallback callback) {

            if (!apiResponseCallBacks.contains(callback)) {
                apiResponseCallBacks.add(callback);
            }
    }

    public void unRegisterApiResponseCallBack(ApiCallback callback) {
            apiResponseCallBacks.remove(callback);
    }
}
