/*
 * Tests GarvevioHelper's conversions between the store's purchase and product models and the host
 * SDK's PurchaseInfo and ProductInfo, with no server involved. One test follows a store purchase
 * to the order-check data. One round-trips purchase JSON and checks the logged failure on broken
 * JSON. One checks which price a product shows and how it becomes micros.
 */
package com.zenbevio.udp.sdk.provider.garvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.zenbevio.udp.garvevio.model.GarvevioProductInfo;
import com.zenbevio.udp.garvevio.model.GarvevioPurchaseInfo;
import com.zenbevio.udp.sdk.ProductInfo;
import com.zenbevio.udp.sdk.PurchaseInfo;
import com.zenbevio.udp.sdk.internal.ChannelHandler;
import com.zenbevio.udp.sdk.rest.OrderCheckRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GarvevioHelperTest {

    /**
     * Its cpOrderId, "order-1", matches the order id cached in the first test, which is how the
     * converted purchase gets "payload-1".
     */
    private static final String STORE_PURCHASE = "{\"purchase_id\":\"p-1\",\"product_id\":\"gem_pack_small\","
            + "\"token\":\"t-1\",\"user_id\":\"alice\",\"amount\":\"4.99\",\"currency\":\"USD\","
            + "\"product_type\":\"inapp\",\"cpOrderId\":\"order-1\"}";

    private final GarvevioHelper helper = GarvevioHelper.getInstance();

    @Test
    public void orderCheckDataHoldsThePurchaseTheHostGot() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ChannelHandler handler = new ChannelHandler(app, "client-1");
        // The constructor registers this service, and so its cache, with the handler. The same
        // handler is then passed to purchase2PurchaseInfo, which yields the payload stored here
        // under order-1.
        new GarvevioProviderService(app, handler).cache.add("order-1", "payload-1");
        PurchaseInfo purchaseInfo = helper.purchase2PurchaseInfo(handler,
                GarvevioPurchaseInfo.fromJsonObject(GarvevioPurchaseInfo.class, new JSONObject(STORE_PURCHASE)));
        assertEquals("payload-1", purchaseInfo.getDeveloperPayload());

        OrderCheckRequest request = new OrderCheckRequest();
        helper.setOrderCheckRequest(purchaseInfo, request);

        // The check data is JSON that carries the store purchase's product id, purchase id, token,
        // amount and currency under camelCase keys.
        JSONObject checkData = new JSONObject(request.getCheckData());
        assertEquals("gem_pack_small", checkData.getString("productId"));
        assertEquals("p-1", checkData.getString("purchaseId"));
        assertEquals("t-1", checkData.getString("token"));
        assertEquals("4.99", checkData.getString("amount"));
        assertEquals("USD", checkData.getString("currency"));
    }

    @Test
    public void purchaseJsonReadsBackAndBadJsonGivesNull() {
        GarvevioPurchaseInfo purchase = helper.jsonString2Purchase(STORE_PURCHASE);
        String json = helper.purchase2JsonString(purchase);
        // Serialising, parsing and serialising again gives identical text, so purchase JSON
        // survives a round trip with its token intact.
        assertEquals(json, helper.purchase2JsonString(helper.jsonString2Purchase(json)));
        assertEquals("t-1", helper.jsonString2Purchase(json).getToken());

        // Truncated JSON gives null instead of throwing, and leaves an error-level log entry whose
        // message starts with JSONException.
        assertNull(helper.jsonString2Purchase("{\"purchase_id\":"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.ERROR && log.msg.startsWith("JSONException")));
    }

    @Test
    public void displayPricePrefersPayPalAndCountsMicros() throws Exception {
        // With both a PayPal and a Stripe price, the PayPal one wins: amount 4.99 with currency
        // USD appended gives "4.99USD", and 4.99 × 1,000,000 gives 4990000 micros.
        ProductInfo both = helper.product2ProductInfo(null, GarvevioProductInfo.fromJsonObject(GarvevioProductInfo.class,
                new JSONObject("{\"price\":{\"paypal\":{\"amount\":\"4.99\",\"currency\":\"USD\"},"
                        + "\"stripe\":{\"amount\":\"5.49\",\"currency\":\"EUR\"}}}")));
        assertEquals("4.99USD", both.getPrice());
        assertEquals("USD", both.getCurrency());
        assertEquals(4990000, both.getPriceAmountMicros());

        // With only a Stripe price, that price is used. Amount 24.5 EUR gives "24.5EUR", unpadded,
        // and 24.5 × 1,000,000 gives 24500000 micros.
        ProductInfo stripe = helper.product2ProductInfo(null, GarvevioProductInfo.fromJsonObject(GarvevioProductInfo.class,
                new JSONObject("{\"price\":{\"stripe\":{\"amount\":\"24.5\",\"currency\":\"EUR\"}}}")));
        assertEquals("24.5EUR", stripe.getPrice());
        assertEquals(24500000, stripe.getPriceAmountMicros());
    }
}
