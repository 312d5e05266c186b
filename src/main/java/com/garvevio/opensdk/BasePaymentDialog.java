/*
 * Hosts a payment web page in a DialogFragment, with a progress bar and an error layout taken from
 * ErrorView. onCreate picks default ViewOptions and the host activity, onCreateView builds the
 * ErrorView and wires the retry and close buttons, onActivityCreated configures the WebView and
 * shows the loading state, and onStart makes the window fill the screen. PaymentWebViewClient
 * switches between the three views as pages start, fail and finish. It passes http(s) navigations
 * to the subclass's handleUrl and sends other schemes to a system chooser. errorMessage is a
 * one-shot text that showErrorMessage shows once and then clears.
 */
package com.garvevio.opensdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.garvevio.opensdk.common.PaymentCallback;
import com.garvevio.opensdk.ui.ErrorView;
import com.garvevio.opensdk.util.Logger2;
import com.garvevio.opensdk.util.SdkUtils;

public abstract class BasePaymentDialog extends DialogFragment {
    public static final String HTML_MIME_TYPE = "text/html; charset=UTF-8";

    public static final String TAG = BasePaymentDialog.class.getSimpleName();
    /**
     * Appended to the WebView's default user agent, giving for example "<default>
     * ;GarveVioOpenSDK/1.0.5".
     */
    public static final String USER_AGENT_SUFFIX = " ;GarveVioOpenSDK/";
    public Context context;
    public WebView webView;
    public View progressBar;
    public View errorLayout;
    public Button retryButton;
    public TextView errorText;
    public View closeButton;
    public PaymentCallback paymentCallback;
    /**
     * When set, it replaces the default network error text for the next showErrorMessage call
     * only.
     */
    public String errorMessage;
    public String pendingUrl;
    protected ViewOptions dialogOptions;

    /**
     * Falls back to the network error text when no message is pending. Clearing errorMessage
     * afterwards means a later error without its own text shows the default again.
     */
    private void showErrorMessage() {
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = GarveVioInstaller.MSG_NETWORK_ERROR;
        }

        errorText.setText(errorMessage);
        errorMessage = null;
    }

    public String appendUserAgent(String defaultUserAgent) {
        return defaultUserAgent + USER_AGENT_SUFFIX + BuildConfig.VERSION_NAME;
    }

    public abstract void handleUrl(String url);

    public void setDialogOptions(ViewOptions dialogOptions) {
        this.dialogOptions = dialogOptions;
    }

    /**
     * The parameter means failure: true shows the error layout and false shows the progress bar.
     * The web view is hidden in both cases, and only onPageFinished makes it visible again.
     */
    public void setLoading(boolean failed) {
        if (failed) {
            showErrorMessage();
            progressBar.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }
        webView.setVisibility(View.INVISIBLE);

    }

    /**
     * Runs after onCreateView, so webView already exists. The clients are attached after the
     * settings, and the dialog starts in the loading state.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUserAgentString(appendUserAgent(settings.getUserAgentString()));
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");

        webView.setWebViewClient(new PaymentWebViewClient());
        webView.setWebChromeClient(new PaymentChromeClient());

        // getDialog can be null when the fragment is not shown as a dialog.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }
        setLoading(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Defaults apply when setDialogOptions was not called before onCreate. onCreateView reads
        // layoutMode, so dialogOptions must be non-null by then. The default MODE_NONE gives the
        // padded layout with a close button.
        if (dialogOptions == null) {
            dialogOptions = ViewOptions.builder().build();
        }

        setStyle(STYLE_NO_TITLE, 0);

        // The host activity is used to build ErrorView and to show toasts from JavaScript alerts.
        context = getActivity();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ErrorView errorView = new ErrorView(context, dialogOptions.layoutMode);

        webView = errorView.getWebView();
        progressBar = errorView.getPbBar();
        errorLayout = errorView.getLayoutError();
        retryButton = errorView.getBtnRetry();
        errorText = errorView.getTvError();
        closeButton = errorView.getClose();

        // Retry reloads the same page and returns to the loading state. PaymentWebViewClient then
        // shows the page or the error again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
                setLoading(false);
            }
        });

        // Full-screen mode has no close button and no padding. Any other mode adds 16dp padding on
        // every side and a close button that dismisses the dialog.
        if (dialogOptions.layoutMode == ViewOptions.MODE_FULLSCREEN) {
            closeButton.setVisibility(View.GONE);
        } else {
            int padding = SdkUtils.dipToPx(getActivity(), 16);
            errorView.setPadding(padding, padding, padding, padding);

            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return errorView;
    }


    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // A full-size transparent window lets the ErrorView's own padding and background
                // decide what area the dialog visibly covers.
                window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    private class PaymentWebViewClient extends WebViewClient {
        /**
         * Set by the error callbacks during a load, read and reset by onPageFinished, so each new
         * load starts without the flag.
         */
        boolean pageErrored;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every page start, redirects included, goes back to the loading state and hides the
            // web view.
            setLoading(false);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // When the finished URL carries the success callback type from
            // GarveVioInstaller.getCallbackType, the progress bar stays on. Any other URL hides
            // it.
            if (!TextUtils.equals(GarveVioInstaller.getCallbackType(Uri.parse(url)), GarveVioInstaller.CALLBACK_TYPE_SUCCESS))
                progressBar.setVisibility(View.GONE);
            if (pageErrored) {
                errorLayout.setVisibility(View.VISIBLE);
            } else {
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
            pageErrored = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {
                Uri uri = Uri.parse(url);
                // A URL with a non-http scheme opens through a system chooser, and returning true
                // stops the WebView from loading it.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    Intent it = new Intent(Intent.ACTION_VIEW).setData(uri);
                    startActivity(Intent.createChooser(it, ""));
                    return true;
                } else {
                    // http(s) URLs are only reported to handleUrl. The method still falls through
                    // to the default result, so the WebView loads them itself.
                    handleUrl(url);
                }
            } catch (Exception e) {
                // Exceptions from parsing, the chooser or handleUrl are only printed, and
                // navigation continues with the default behaviour.
                e.printStackTrace();

            }
            Logger2.debugWithTag(TAG, "url:" + url);
            // The default WebViewClient result is false, which lets the WebView load the URL.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // No message is set here, so the generic network error text is shown.
            pageErrored = true;
            showErrorMessage();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            pageErrored = true;
            // cancel aborts the load. The message is set before showErrorMessage so that "Ssl
            // error" replaces the default text.
            handler.cancel();
            errorMessage = "Ssl error";
            showErrorMessage();
        }

    }

    private class PaymentChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            SdkUtils.showToast(context, message);
            return true;
        }

    }
}
