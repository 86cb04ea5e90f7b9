/*
 * Receives the outcome of every request sent through ApiCenter, success or failure.
 */
package vr.show.api;

public interface ApiCallback {

    void  onSuccess(ApiResponse apiResponse);
    void onFailed(String apiPath, Throwable ex);
}
