/*
 * Obtains the payment access token and keeps callers from sending overlapping token requests.
 * refreshToken sends one authorizePayment request unless a token is already held. While a request
 * is unanswered, callers arriving within 50 ms are queued in waiting and get the same answer. On
 * success the token and its expiry go into the session and the ids used are saved.
 * executeWithToken refreshes first when needed and then queries the purchase.
 */
package com.garvevio.opensdk.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garvevio.opensdk.DeviceInfo;
import com.garvevio.opensdk.api.ApiClient;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.model.ResponseThrowable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新付款Token
 */
public class PaymentApi {

    /**
     * Time in milliseconds of the last request actually sent; 0 once it is answered.
     */
    private static long lastRequestTime = 0;

    /**
     * Callbacks of the calls that came while that request was unanswered; they get its answer.
     */
    private static final List<GarveVioCallback> waiting = new ArrayList<>();

    /**
     * After an answer lastRequestTime is 0, so now minus 0 is far above 50 and the next call goes
     * through.
     */
    public static void refreshToken(final GarveVioCallback callback) {
        // Calls within 50 ms of the last sent request, while it is unanswered, wait for its answer.
        // Calls when a token is already held return at once, and the callback is not invoked.
        if (System.currentTimeMillis() - lastRequestTime < 50) {
            if (null != callback) waiting.add(callback);
            return;
        }
        // 已有Token时不再请求
        if (SdkGlobals.getSession().hasAccessToken()) {
            return;
        }
        // Set before the request is sent, so calls during it are queued.
        lastRequestTime = System.currentTimeMillis();

        // The ids are read before the request, and on success these same values are saved.
        final String userId = SdkGlobals.getSession().getUserId();
        final String oldGarveVioId = DeviceInfo.getGarvevioUserId();
        final String garvevioId = DeviceInfo.queryGarvevioUserId();
        final String tempUserId = DeviceInfo.getUserId();

        // 优先判断qooappId是不是在切换，其次再判断login接口返回的userId是不是变化
        boolean isGarveVioIdChanged = SdkUtils.isKeyChanged(oldGarveVioId, garvevioId);
        boolean isUserIdChanged = !TextUtils.equals(tempUserId, userId);

        // Type 1 if the stored device id or the user id differs from the current one, else 0; both
        // changed also gives 1.
        int type;
        if (isGarveVioIdChanged) {
            type = 1;
        } else if (isUserIdChanged) {
            type = 1;
        } else {
            type = 0;
        }

        ApiClient.getInstance().authorizePayment(userId, type,
                new GarveVioCallback() {
                    @Override
                    public void onSuccess(String s) {
                        // Cleared first, so a caller answered below can start a new request right
                        // away.
                        lastRequestTime = 0;
                        try {
                            // If parsing fails, the error is logged and reported to onError, and
                            // the IDs are not saved.
                            JSONObject jsonObject = new JSONObject(s);
                            // 后续执行
                            JSONObject data = jsonObject.getJSONObject("data");
                            // A missing field throws JSONException, so the token and expiry are
                            // only stored when both are present.
                            String paymentToken = data.getString("access_token");
                            long expire = data.getLong("expire_in");
                            SdkGlobals.getSession().setAccessToken(paymentToken);
                            SdkGlobals.getSession().setExpire(expire);
                            Logger2.debug("成功获取");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger2.error(e.getMessage());
                            // Goes to this callback's own onError, so the caller and the waiters
                            // get the error text.
                            onError(new ResponseThrowable(1001, e.getMessage()).toString());
                            return;
                        }
                        // 保存访问信息
                        DeviceInfo.saveGarvevioUserId(garvevioId);
                        DeviceInfo.saveUserId(SdkGlobals.getAppContext(), userId);
                        DeviceInfo.saveAndroidId(SdkUtils.getAndroidId(SdkGlobals.getAppContext()));
                        if (null != callback) {
                            callback.onSuccess(s);
                        }
                        // Waiters get the same raw body as the caller.
                        for (GarveVioCallback waiter : takeWaiting()) waiter.onSuccess(s);
                    }

                    @Override
                    public void onError(String s) {
                        lastRequestTime = 0;
                        if (null != callback) {
                            callback.onError(s);
                        }
                        for (GarveVioCallback waiter : takeWaiting()) waiter.onError(s);
                    }
                });
    }

    /**
     * Copies and then clears, so each waiter is answered once and the list is not changed while it
     * is walked.
     */
    private static List<GarveVioCallback> takeWaiting() {
        List<GarveVioCallback> taken = new ArrayList<>(waiting);
        waiting.clear();
        return taken;
    }

    public static void executeWithToken(@NonNull final GarveVioCallback callback, @NonNull final String orderId) {
        // getSession loads the stored session when none is held, so the null test only matters if
        // that load gives null.
        if (null == SdkGlobals.getSession() || !SdkGlobals.getSession().hasAccessToken()) {
            refreshToken(new GarveVioCallback() {
                @Override
                public void onSuccess(String result) {
                    // 成功调用
                    executeWithToken(callback, orderId);
                }

                @Override
                public void onError(String error) {
                    callback.onError(error);
                }
            });
            return;
        }
        // 已有账号信息，可以继续流程
        ApiClient
                .getInstance()
                .queryPurchase(orderId,
                        new GarveVioCallback() {
                            @Override
                            public void onError(String error) {
                                callback.onError(error);
                            }

                            @Override
                            public void onSuccess(String result) {
                                callback.onSuccess(result);
                            }
                        }
                );
    }

    /**
     * Clears the token only when the user differs from the stored one, so refreshToken then sends
     * a request; for the same user with a token it returns at once.
     */
    public static void updateToken(String userId) {
        SdkGlobals.getSession().setUserId(userId);
        // 切换用户时重置Token
        if (!TextUtils.equals(userId, DeviceInfo.getUserId())) {
            SdkGlobals.getSession().setAccessToken(null);
        }
        refreshToken(null);
    }
}
