/*
 * Tests the payment screen from opening to result: a paid order, an unpaid one, an order checked
 * against a different public key, a screen opened without a product, and both ways of leaving.
 * Each test signs the player in first, drives the screen through StoreDevice, and checks the
 * host's recorded calls.
 */
package com.zenbevio.udp.sdk.provider.garvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.garvevio.opensdk.PaymentDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPairGenerator;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private Activity activity;
    private final StoreDevice.Host host = new StoreDevice.Host();
    private GarvevioProviderService service;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = StoreDevice.signIn(activity, StoreDevice.APP_ID, "carol", host);
    }

    private PaymentDialog openPaymentScreen() {
        // Every test that uses this helper buys gem_pack_small under order-7 with payload-7.
        return StoreDevice.openPaymentScreen(activity, service, host, "gem_pack_small", "order-7", "payload-7");
    }

    @Test
    public void paidOrderReachesTheHostWithThePayloadCached() throws Exception {
        PaymentDialog screen = openPaymentScreen();
        StoreDevice.pay(screen, host, true);

        assertTrue(host.last(), host.last().startsWith("onPurchaseFinished: "));
        // What follows the prefix is the purchase as JSON, carrying the order id and payload given
        // when the screen opened.
        JSONObject purchase = new JSONObject(host.last().substring("onPurchaseFinished: ".length()));
        assertEquals("gem_pack_small", purchase.getString("product_id"));
        assertEquals("order-7", purchase.getString("cpOrderId"));
        assertEquals("payload-7", purchase.getString("developerPayload"));
        assertEquals("4.99", purchase.getString("amount"));
        // A new cache on the same context still finds the payload, so it outlives the cache object
        // that stored it.
        assertEquals("payload-7", new GarvevioCache(activity).getDeveloperPayload("order-7"));
        // The screen is no longer added once the purchase has finished.
        assertFalse(screen.isAdded());
    }

    @Test
    public void unpaidOrderFailsWithTheServersMessage() throws Exception {
        StoreDevice.pay(openPaymentScreen(), host, false);

        assertEquals("[onPurchaseFailed: Purchase failed, result message: {\"code\":402,\"message\":\"Order is not paid\"}]",
                host.calls.toString());
    }

    @Test
    public void orderSignedWithAnotherKeyIsRefused() throws Exception {
        // A fresh 2048-bit RSA key, put into the manifest as Base64 of its encoded form, replaces
        // the key the server's signature matches. The host then gets a plain verification message
        // rather than the server's JSON.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String otherKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        StoreDevice.setMetaData(activity, StoreDevice.APP_ID, otherKey);
        StoreDevice.pay(openPaymentScreen(), host, true);

        assertEquals("[onPurchaseFailed: Purchase failed, result message: Failed to verify purchase signature]",
                host.calls.toString());
    }

    @Test
    public void aLaterScreenWithoutProductOffersNoEarlierOne() throws Exception {
        openPaymentScreen().closeButton.performClick();
        // Idling the main looper lets the close complete before the next screen opens.
        shadowOf(Looper.getMainLooper()).idle();

        PaymentDialog screen = StoreDevice.openPaymentScreen(activity, service, host, "", "order-8", "payload-8");
        // An empty product id leaves product_id out of the page URL instead of reusing
        // gem_pack_small from the closed screen.
        assertNull(Uri.parse(shadowOf(screen.webView).getLastLoadedUrl()).getQueryParameter("product_id"));
    }

    @Test
    public void closingOrCancellingTheScreenReportsCancelledOnce() throws Exception {
        openPaymentScreen().closeButton.performClick();
        StoreDevice.idleUntil(() -> !host.calls.isEmpty());
        // Idling once more after the first call would let a second report arrive before the
        // assertion, which expects exactly one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onPurchaseFailed: Purchase failed, result message: Cancelled]", host.calls.toString());

        host.calls.clear();
        PaymentDialog screen = openPaymentScreen();
        // Builds the page's cancel URL from the loaded one. Passing it to the WebViewClient acts
        // as the page navigating there.
        String cancel = StoreDevice.followPaymentPage(shadowOf(screen.webView).getLastLoadedUrl(), "cancel");
        shadowOf(screen.webView).getWebViewClient().shouldOverrideUrlLoading(screen.webView, cancel);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling from the page gives the same single message as the close button.
        assertEquals("[onPurchaseFailed: Purchase failed, result message: Cancelled]", host.calls.toString());
    }
}
