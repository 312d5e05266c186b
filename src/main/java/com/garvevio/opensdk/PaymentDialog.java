/*
 * Dialog that shows the payment web page and turns its result URLs into PaymentCallback calls. On
 * a fresh start it reads the session and checkAuthAndRetry either loads the payment URL or
 * refreshes the token through fetchUserAndLoad, up to MAX_AUTH_RETRIES attempts. handleUrl
 * classifies web view URLs via GarveVioInstaller.getCallbackType, and a success with an order id
 * is confirmed by checkPaymentResult. dismissDialog sets suppressCancel so that onDestroy does not
 * also report onCancel. pendingUrl is saved across recreation, and a receiver for
 * ACTION_WX_PAY_RESP forwards channel results to the notify URL.
 */
package com.garvevio.opensdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.garvevio.opensdk.common.PaymentCallback;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.model.ResponseThrowable;
import com.garvevio.opensdk.util.Logger2;
import com.garvevio.opensdk.util.PaymentApi;
import com.garvevio.opensdk.util.SdkGlobals;

public class PaymentDialog extends BasePaymentDialog {

    /**
     * Bundle key under which pendingUrl is saved and restored.
     */
    private static final String SAVED_DATA_KEY = "data";

    /**
     * 支付的商品ID
     */
    private String productId;

    /**
     * Static, so shared by all instances; re-read from SdkGlobals.getSession() in
     * onActivityCreated, loadPaymentUrl and onReloadClick.
     */
    private static LoginSession currentAuth;

    /**
     * Set by dismissDialog and checked in onDestroy to skip onCancel; reset to false in
     * onActivityCreated and onDestroy.
     */
    private boolean suppressCancel;
    /**
     * Counts token refreshes started by checkAuthAndRetry; reset to 0 after the limit is hit.
     */
    private int authRetryCount;
    private static final int MAX_AUTH_RETRIES = 3;

    public static final String ACTION_WX_PAY_RESP = "action_wx_pay_resp";

    /**
     * Does nothing when detached. Code 8001 clears the session token and re-enters
     * checkAuthAndRetry. Exceptions, including a null currentAuth, are printed and swallowed.
     */
    private void showError(ResponseThrowable throwable) {
        try {
            if (getActivity() != null) {
                errorMessage = throwable.message;
                errorText.setText(errorMessage);
                setLoading(true);

                if (throwable.code == 8001) {
                    currentAuth.setAccessToken(null);
                    checkAuthAndRetry();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back navigates the web view history when possible; returning false leaves the key to the
     * dialog's default handling.
     */
    private boolean onBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBackInWebView()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Example with no token: the first three calls raise authRetryCount to 1, 2 and 3, and each
     * starts a refresh. The fourth sees 3 >= 3, shows errorMessage or MSG_UNAUTHORIZED, and resets
     * the count to 0.
     */
    private void checkAuthAndRetry() {
        Logger2.debug("isValid = " + currentAuth.hasAccessToken() + ", trAuth = " + authRetryCount + ", productId = " + productId);

        if (currentAuth.hasAccessToken()) {
            loadPaymentUrl();
        } else {
            if (authRetryCount >= MAX_AUTH_RETRIES) {
                if (TextUtils.isEmpty(errorMessage)) errorMessage = GarveVioInstaller.MSG_UNAUTHORIZED;
                errorText.setText(errorMessage);
                setLoading(true);

                authRetryCount = 0;
            } else {
                authRetryCount++;
                setLoading(false);

                fetchUserAndLoad();
            }
        }
    }

    private boolean canGoBackInWebView() {
        // No back navigation from a URL containing "client?".
        return webView != null && webView.getUrl() != null && !webView.getUrl().contains("client?") && webView.canGoBack();
    }

    /**
     * Re-reads the session so a token just refreshed is used. Dialog options choose the styled
     * variant, otherwise modes 0 and 0 are used.
     */
    private void loadPaymentUrl() {
        currentAuth = SdkGlobals.getSession();
        pendingUrl = dialogOptions != null
                ? GarveVioInstaller.buildPaymentUrlWithStyle(currentAuth.getAccessToken(), productId, dialogOptions.layoutMode, dialogOptions.styleMode)
                : GarveVioInstaller.buildPaymentUrl(currentAuth.getAccessToken(), productId);

        loadUrl(pendingUrl);
    }

    public static PaymentDialog newInstance() {
        return new PaymentDialog();
    }

    //注册receiver
    private BroadcastReceiver wxPayReceiver;

    /**
     * The receiver is created once and registered through the context set in onCreate. On receipt
     * it shows resultInfo as a toast and reads fid from the web view's current URL. It then loads
     * the channel notify URL with errCode, which defaults to 0.
     */
    private void registerWxReceiver() {
        if (wxPayReceiver == null) {
            wxPayReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String result = intent.getStringExtra("resultInfo");
                    Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();

                    int wxErrCode = intent.getIntExtra("errCode", 0);
                    String fid = Uri.parse(webView.getUrl()).getQueryParameter("fid");
                    String notifyUrl = GarveVioInstaller.buildChannelNotifyUrl(currentAuth.getAccessToken(), fid, "wechat", wxErrCode);
                    loadUrl(notifyUrl);
                }
            };
        }

        context.registerReceiver(wxPayReceiver, new IntentFilter(ACTION_WX_PAY_RESP));
    }

    /**
     * suppressCancel is set before dismissing so onDestroy will not report a cancel. It only
     * dismisses while visible, and any exception is swallowed.
     */
    public void dismissDialog() {
        suppressCancel = true;
        try {
            if (isVisible()) dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPaymentCallback(PaymentCallback paymentCallback) {
        this.paymentCallback = paymentCallback;
    }

    /**
     * Delegates to onActivityResult and always returns false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        return false;
    }

    /**
     * A refresh starts only when the session has a user id; otherwise nothing is loaded. On error
     * the token is cleared and the message shown. On success the payment URL is reloaded only if
     * still attached.
     */
    protected void fetchUserAndLoad() {
        Logger2.debug("UserId = " + currentAuth.getUserId());

        if (currentAuth != null && currentAuth.getUserId() != null) {
            PaymentApi.refreshToken(new GarveVioCallback() {
                @Override
                public void onError(String message) {
                    if (currentAuth != null) {
                        currentAuth.setAccessToken(null);
                    }
                    showError(new ResponseThrowable(message));
                }

                @Override
                public void onSuccess(String result) {
                    if (getActivity() != null) loadPaymentUrl();
                }
            });
        }
    }

    @Override
    public void handleUrl(String url) {
        Uri uri = Uri.parse(url);
        Logger2.debug("url  = " + url);

        final String callbackType = GarveVioInstaller.getCallbackType(uri);
        switch (callbackType) {
            case GarveVioInstaller.CALLBACK_TYPE_GOOGLE:
                productId = uri.getQueryParameter("product_id");
                loadUrl(pendingUrl);
                break;

            case GarveVioInstaller.CALLBACK_TYPE_SUCCESS:
                String error = uri.getQueryParameter("message");
                if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(error)) {
                    String purchaseId = uri.getQueryParameter("order_id");
                    Logger2.debug("purchaseID= " + purchaseId);

                    checkPaymentResult(purchaseId);
                    return;
                }

                ResponseThrowable throwable = new ResponseThrowable(10003,error);
                if (paymentCallback != null) {
                    paymentCallback.onError(throwable.toString());
                    return;
                }
                dismissDialog();
                break;

            case GarveVioInstaller.CALLBACK_TYPE_CANCELED:
                if (paymentCallback != null) paymentCallback.onCancel();
                dismissDialog();
                break;
        }
    }

    /**
     * Both outcomes dismiss first, which sets suppressCancel, so onDestroy reports no cancel after
     * a result.
     */
    public void checkPaymentResult(String purchaseId) {
        PaymentApi.executeWithToken(new GarveVioCallback() {
            @Override
            public void onError(String message) {
                dismissDialog();
                showError(new ResponseThrowable(message));
                if (paymentCallback != null) paymentCallback.onError(message);
            }

            @Override
            public void onSuccess(String result) {
                dismissDialog();
                if (paymentCallback != null) paymentCallback.onComplete(result);
            }
         }, purchaseId);
    }

    void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * After recreation the saved URL is reloaded without an auth check. A fresh start reads the
     * session and goes through checkAuthAndRetry.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            pendingUrl = savedInstanceState.getString(SAVED_DATA_KEY);
            loadUrl(pendingUrl);
        } else {
            currentAuth = SdkGlobals.getSession();
            checkAuthAndRetry();
        }

        retryButton.setOnClickListener(v -> onReloadClick(v));
        if (getDialog() != null) getDialog().setOnKeyListener((dialog, keyCode, event) -> onBackKey(dialog, keyCode, event));
        suppressCancel = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        registerWxReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (wxPayReceiver != null) context.unregisterReceiver(wxPayReceiver);

        if (webView != null) {
            loadUrl(pendingUrl);
            webView.destroy();
        }

        if (paymentCallback != null && !suppressCancel) paymentCallback.onCancel();
        suppressCancel = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (currentAuth != null && currentAuth.isExpired()) fetchUserAndLoad();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_DATA_KEY, pendingUrl);
    }

    /**
     * Reloads, then re-reads the session, refreshing when there is no token. It bypasses
     * checkAuthAndRetry, so authRetryCount is unchanged.
     */
    private void onReloadClick(View v) {
        webView.reload();

        currentAuth = SdkGlobals.getSession();
        if (!currentAuth.hasAccessToken()) {
            fetchUserAndLoad();
        } else {
            loadPaymentUrl();
        }
        setLoading(false);
    }
}
