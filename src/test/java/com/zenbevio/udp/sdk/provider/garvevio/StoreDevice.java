package com.zenbevio.udp.sdk.provider.garvevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.garvevio.opensdk.PaymentDialog;
import com.garvevio.opensdk.util.GarveVioConstants;
import com.garvevio.store.HelperActivity;
import com.garvevio.store.StoreServer;
import com.zenbevio.udp.sdk.InitCallback;
import com.zenbevio.udp.sdk.InventoryInfo;
import com.zenbevio.udp.sdk.LicenseCheckCallback;
import com.zenbevio.udp.sdk.PurchaseCallback;
import com.zenbevio.udp.sdk.internal.ChannelHandler;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device's and the host's part under Robolectric: the game's manifest meta-data, the store
 * server stand-in (one for the run), the helper app stand-in, and a host callback that records
 * what it receives.
 */
public final class StoreDevice {

    public static final String APP_ID = "SANDBOX_jankenup";
    /**
     * One server is shared by every test in the run, so tokens and orders from earlier tests
     * remain.
     */
    private static StoreServer server;

    public static StoreServer server() throws Exception {
        // The server is made once. The URL below is set again on every call, so any call points
        // the SDK at this server.
        if (server == null) server = new StoreServer(APP_ID);
        // the sandbox app id makes the SDK use this setting as its server
        GarveVioConstants.sandboxUrl = server.getUrl();
        return server;
    }

    /**
     * The game's manifest meta-data; a null app id leaves it out.
     */
    public static void setMetaData(Context context, String appId, String publicKey) {
        Bundle metaData = new Bundle();
        if (appId != null) metaData.putString(GarvevioProviderService.APP_ID_KEY, appId);
        metaData.putString(GarvevioProviderService.PUBLIC_KEY_KEY, publicKey);
        // Replaces the whole bundle in the package info that Robolectric hands out, so the SDK
        // sees only these keys. The key is stored even when it is empty.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    /**
     * Installs the helper app stand-in, signed in as player: the package manager now resolves the
     * SDK's sign-in intent to it.
     */
    public static void installHelper(Context context, String player) throws Exception {
        // These fields are static, so the last call decides who every later helper start signs in.
        HelperActivity.server = server();
        HelperActivity.player = player;
        ComponentName helper = new ComponentName(GarveVioConstants.HELPER_PACKAGE, HelperActivity.class.getName());
        // The action, the DEFAULT category and the scheme must all match the SDK's sign-in intent.
        // Otherwise nothing resolves, and init prompts to install the helper instead.
        IntentFilter filter = new IntentFilter(GarveVioConstants.HELPER_PACKAGE + ".action.VIEW");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("qoohelper");
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        // A second call in one test does not add the activity twice, but it does add the filter
        // again.
        packageManager.addActivityIfNotPresent(helper);
        packageManager.addIntentFilterForActivity(helper, filter);
    }

    /**
     * What the system does with the activity intent that the app started last: starts the helper
     * stand-in with it.
     */
    public static void launchHelper(Activity activity) {
        // Takes the intent off Robolectric's queue, so each started intent is launched at most
        // once. Call this only after init has started the helper.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        // create() is enough: onCreate sends the answer and finishes.
        Robolectric.buildActivity(HelperActivity.class, started).create();
    }

    /**
     * Runs the main looper, where the SDK's answers arrive, until done or 20 s have passed.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of 20 ms give at most 20 s. A timeout returns silently, so the assertion
        // that follows reports it. The sleep lets server and SDK threads run between idles.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * A provider as the host makes it, for a game whose manifest names appId and the server's key,
     * with the helper installed and player signed in.
     */
    public static GarvevioProviderService signIn(Activity activity, String appId, String player, Host host) throws Exception {
        setMetaData(activity, appId, server().getPublicKey());
        installHelper(activity, player);
        GarvevioProviderService service = new GarvevioProviderService(activity, new ChannelHandler(activity, "client-1"));
        service.init(activity, host);
        launchHelper(activity);
        idleUntil(() -> !host.calls.isEmpty());
        // the game opens its store a moment later, once the payment token has come
        Thread.sleep(300);
        // Runs what arrived during the wait. The list is then cleared so that tests see only calls
        // made after sign-in.
        shadowOf(Looper.getMainLooper()).idle();
        host.calls.clear();
        return service;
    }

    /**
     * The host's purchase call: the payment screen opens on the activity.
     */
    public static PaymentDialog openPaymentScreen(Activity activity, GarvevioProviderService service, Host host,
                                                  String productId, String cpOrderId, String developerPayload) {
        service.purchase(activity, productId, cpOrderId, developerPayload, host);
        // Idle so the dialog's fragment transaction commits before the lookup. The result is null
        // when no screen opened.
        shadowOf(Looper.getMainLooper()).idle();
        return (PaymentDialog) activity.getFragmentManager().findFragmentByTag("GarveVioDialog");
    }

    /**
     * The player goes through the page that the screen loaded, and the test marks the order paid
     * when paid says so; the screen then sees the result URL.
     */
    public static void pay(PaymentDialog screen, Host host, boolean paid) throws Exception {
        String result = followPaymentPage(shadowOf(screen.webView).getLastLoadedUrl(), "pay");
        // The order is marked paid before the screen sees the result URL, so the SDK's order query
        // finds it paid. With paid false the same link is followed but the order stays unpaid.
        if (paid) server().markPaid(Uri.parse(result).getQueryParameter("order_id"));
        // Robolectric's WebView loads nothing, so the test hands the client the URL as if the page
        // had navigated there.
        shadowOf(screen.webView).getWebViewClient().shouldOverrideUrlLoading(screen.webView, result);
        idleUntil(() -> !host.calls.isEmpty());
    }

    /**
     * What the player's browser does on the payment page that the screen shows: opens it and
     * follows its link with the given id (pay or cancel). Returns that link.
     */
    public static String followPaymentPage(String pageUrl, String linkId) throws Exception {
        String page;
        try (InputStream in = new URL(pageUrl).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Relies on the page writing id before href, both in double quotes.
        Matcher link = Pattern.compile("id=\"" + linkId + "\" href=\"([^\"]+)\"").matcher(page);
        if (!link.find()) throw new AssertionError("no " + linkId + " link on " + page);
        return new URL(new URL(pageUrl), link.group(1)).toString();
    }

    /**
     * The host's callbacks: each call is recorded as "method: argument".
     */
    public static class Host implements InitCallback, PurchaseCallback, LicenseCheckCallback {
        /**
         * Calls are kept in arrival order, and tests compare toString(), e.g. "[onInitialized:
         * alice]".
         */
        public final List<String> calls = new ArrayList<>();
        public InventoryInfo inventory;

        public String last() {
            return calls.isEmpty() ? null : calls.get(calls.size() - 1);
        }

        @Override
        public void onInitialized(String userId) {
            calls.add("onInitialized: " + userId);
        }

        @Override
        public void onInitFailed(String message) {
            calls.add("onInitFailed: " + message);
        }

        @Override
        public void onPurchaseFinished(String purchaseJson) {
            calls.add("onPurchaseFinished: " + purchaseJson);
        }

        @Override
        public void onPurchaseFailed(String message) {
            calls.add("onPurchaseFailed: " + message);
        }

        @Override
        public void onPurchaseConsumed(String purchaseJson) {
            calls.add("onPurchaseConsumed: " + purchaseJson);
        }

        @Override
        public void onPurchaseConsumeFailed(String message, String purchaseJson) {
            // Only the message is recorded, not purchaseJson.
            calls.add("onPurchaseConsumeFailed: " + message);
        }

        @Override
        public void onQueryInventory(InventoryInfo inventory) {
            this.inventory = inventory;
            // Only the counts are recorded; the full inventory stays in the field above.
            calls.add("onQueryInventory: " + inventory.getProductInfoList().size() + " products, "
                    + inventory.getPurchaseInfoList().size() + " purchases");
        }

        @Override
        public void onQueryInventoryFailed(String message) {
            calls.add("onQueryInventoryFailed: " + message);
        }

        @Override
        public void allow(int code, String response) {
            calls.add("allow: " + code + " " + response);
        }

        @Override
        public void dontAllow(int code, String response) {
            calls.add("dontAllow: " + code + " " + response);
        }

        @Override
        public void applicationError(int code, String message) {
            calls.add("applicationError: " + code + " " + message);
        }
    }
}
