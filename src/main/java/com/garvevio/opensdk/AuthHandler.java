/*
 * Runs a login flow that either reuses a stored login JSON or hands off to an external helper app
 * and waits for its answer as a broadcast. When a saved login is allowed and present, its user id
 * becomes the PaymentApi token and the stored JSON goes straight to the callback. Otherwise login
 * registers an AuthResultReceiver, stores the callback and starts the helper activity with a
 * custom-scheme URL. The receiver reads user_id and token from the result, confirms them with
 * ApiClient.queryUser, then updates the token and reports the outcome. The callback field is
 * shared between login and the receiver, and the receiver unregisters itself after every broadcast
 * it gets.
 */
package com.garvevio.opensdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garvevio.opensdk.api.ApiClient;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.model.ResponseThrowable;
import com.garvevio.opensdk.util.Logger2;
import com.garvevio.opensdk.util.PaymentApi;
import com.garvevio.opensdk.util.GarveVioConstants;
import com.garvevio.opensdk.util.SdkGlobals;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthHandler {
    private static final String TAG = "GarveVioAuth";
    /**
     * The receiver filters only for authAction, while loginAction is only ever sent out, at the
     * start of a helper login and when it ends.
     */
    private final String authAction = GarveVioConstants.HELPER_PACKAGE + ".sdk.AUTH";
    private final String loginAction = GarveVioConstants.HELPER_PACKAGE + ".sdk.LOGIN";
    /**
     * GarveVioOpenSDK passes the application context, so receiver registration and activity starts
     * here never use an Activity.
     */
    private Context context;
    private IntentFilter receiverFilter;
    private GarveVioCallback callback;
    private AuthResultReceiver authReceiver;

    public AuthHandler(Context context) {
        this.context = context;

        // The filter is built once and reused by every registerAuthReceiver call.
        receiverFilter = new IntentFilter();
        receiverFilter.addAction(authAction);
    }

    /**
     * Unregisters any earlier receiver first, so repeated login calls leave at most one receiver
     * registered. Exceptions from registration are swallowed without notice.
     */
    private void registerAuthReceiver() {
        try {
            unregisterAuthReceiver();
            authReceiver = new AuthResultReceiver();
            context.registerReceiver(authReceiver, receiverFilter);
        } catch (Exception ignored) {
        }
    }

    /**
     * Clearing the field makes a second call a no-op. If unregisterReceiver throws, the exception
     * is swallowed and the field keeps its old value.
     */
    private void unregisterAuthReceiver() {
        try {
            if (authReceiver != null) {
                context.unregisterReceiver(authReceiver);
            }
            authReceiver = null;
        } catch (Exception ignored) {
        }
    }


    public void login(@NonNull GarveVioCallback callback, boolean useSavedLogin, boolean filterGuest) {
        String json = DeviceInfo.getJson();
        //检测是否有上次的登录信息
        if (useSavedLogin && !TextUtils.isEmpty(json)) {
            try {
                // A stored JSON without user_id throws here, and the callback then gets the raw
                // JSON through onError instead of onSuccess.
                PaymentApi.updateToken((new JSONObject(json)).getString(LoginSession.KEY_USER_ID));
                callback.onSuccess(json);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(json);
            }
        } else {
            // The receiver is registered before the helper activity starts, so a result sent back
            // quickly is still caught.
            registerAuthReceiver();
            context.sendBroadcast(new Intent(loginAction));
            this.callback = callback;

            String url = "qoohelper://auth?package=" + context.getPackageName() + "&sdk_version=" + BuildConfig.VERSION_NAME + "&forbid_visitor=" + filterGuest;
            Logger2.debug("授权url = " + url);

            Intent intent = new Intent();
            intent.setAction(GarveVioConstants.HELPER_PACKAGE + ".action.VIEW");
            intent.setData(Uri.parse(url));
            // resolveActivity returns null when no installed app handles this action and URL. The
            // install prompt then uses the configured store URL, or the default one, and the error
            // goes out with code 1001.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                ToastUtil.showInstallPrompt(SdkGlobals.getStoreUrl() == null ? SdkGlobals.getDefaultStoreUrl() : SdkGlobals.getStoreUrl());
                // no helper app will answer
                unregisterAuthReceiver();
                callback.onError(new ResponseThrowable(1001, GarveVioInstaller.MSG_INSTALL_GARVEVIO).toString());
            } else {
                // Starting an activity from a non-Activity context, such as the application
                // context used here, requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }


    class AuthResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");

            Logger2.debugWithTag(TAG, result);

            // With no stored callback, the result is dropped, but the receiver is still
            // unregistered at the end.
            if (callback != null) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // A missing user_id or token key throws JSONException, which the catch
                        // below reports as code 1001 with the exception message.
                        final String userId = object.getString("user_id");
                        String accessToken = object.getString("token");

                        Logger2.debug("token = " + accessToken + ", user_id = " + userId);

                        // queryUser completes after this method has returned and the receiver is
                        // unregistered. Unregistering does not clear the callback field, so the
                        // outcome still reaches the caller.
                        ApiClient.getInstance().queryUser(userId, accessToken, new GarveVioCallback() {
                            @Override
                            public void onError(String errorMessage) {
                                Logger2.error("错误：" + errorMessage);

                                AuthHandler.this.context.sendBroadcast(new Intent(loginAction));
                                callback.onError(errorMessage);
                            }

                            @Override
                            public void onSuccess(String successMessage) {
                                Logger2.debug("结果：" + successMessage);

                                AuthHandler.this.context.sendBroadcast(new Intent(loginAction));
                                // The user id becomes the PaymentApi token only after the server
                                // has confirmed it.
                                PaymentApi.updateToken(userId);
                                callback.onSuccess(successMessage);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        AuthHandler.this.context.sendBroadcast(new Intent(loginAction));
                        callback.onError(new ResponseThrowable(1001, e.getMessage()).toString());
                    }
                } else {
                    // An empty result means the helper reported a failure, and its error extra is
                    // passed on unchanged, possibly null.
                    String error = intent.getStringExtra("error");
                    callback.onError(error);

                }
            }

            unregisterAuthReceiver();
        }
    }
}
