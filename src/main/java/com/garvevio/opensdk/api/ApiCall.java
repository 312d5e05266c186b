/*
 * Wraps one HttpRequest so that its sending runs on the SDK background executor and its answer
 * reaches the caller on the callback executor. deliver hands the request to the inherited execute
 * off the calling thread. parseResponse posts a task that logs the body and then calls onSuccess
 * with the body or onError with the error string. The static baseUrl is shared by every instance.
 */
package com.garvevio.opensdk.api;

import com.garvevio.opensdk.SdkExecutors;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.util.Logger2;

public class ApiCall extends ApiConfigurator {

    private HttpRequest request;

    /**
     * Public and mutable. setBaseUrl replaces it for all later calls, and
     * GarveVioConstants.setEnvironment sets it.
     */
    public static String baseUrl = "https://api.gamehub.example";

    /**
     * Replaces the shared address for every call made after this one.
     * GarveVioConstants.setEnvironment is one caller.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
        Logger2.debug("the url is: " + baseUrl);
    }

    public ApiCall(HttpRequest request) {
        this.request = request;
    }

    @Override
    public void deliver(final GarveVioCallback callback) {
        // The request and callback go to the inherited execute on a background thread, so deliver
        // returns before any network work starts.
        SdkExecutors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ApiCall.this.execute(request, callback);
            }
        });
    }

    @Override
    protected Object parseResponse(final ApiResponse response, final GarveVioCallback callback) {
        // The callback is dereferenced in the posted task, so it must not be null.
        SdkExecutors.getCallbackExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("结果：" + response.getBody());
                if (response.isSuccess()) {
                    callback.onSuccess(response.getBody());
                } else {
                    callback.onError(response.getErrorString());
                }
            }
        });
        // The response is returned at once, before the posted task has called the callback.
        return response;
    }
}
