package com.zenbevio.udp.sdk.provider.garvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenbevio.udp.sdk.ProductInfo;
import com.zenbevio.udp.sdk.PurchaseInfo;
import com.zenbevio.udp.sdk.internal.ChannelHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

    private Activity activity;
    private final StoreDevice.Host host = new StoreDevice.Host();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void listsTheRequestedProductsAndThePlayersPurchases() throws Exception {
        GarvevioProviderService service = StoreDevice.signIn(activity, StoreDevice.APP_ID, "dave", host);
        // The purchase is paid before the query, and its calls are then cleared so only the
        // query's answer is counted.
        StoreDevice.pay(StoreDevice.openPaymentScreen(activity, service, host, "gem_pack_small", "order-1", "payload-1"), host, true);
        host.calls.clear();

        // Two of the app's three products are requested, and the assertions below expect them back
        // in the order asked.
        service.queryInventory(new String[]{"gem_pack_small", "remove_ads"}, host);
        StoreDevice.idleUntil(() -> !host.calls.isEmpty());

        assertEquals("[onQueryInventory: 2 products, 1 purchases]", host.calls.toString());
        ProductInfo gems = host.inventory.getProductInfoList().get(0);
        assertEquals("gem_pack_small", gems.getProductId());
        assertEquals("Small gem pack", gems.getTitle());
        assertEquals("100 gems", gems.getDescription());
        assertEquals("4.99USD", gems.getPrice());
        assertEquals("remove_ads", host.inventory.getProductInfoList().get(1).getProductId());
        // Quotes inside a description arrive from the server as plain characters.
        assertEquals("No more ads, \"for good\"", host.inventory.getProductInfoList().get(1).getDescription());
        PurchaseInfo purchase = host.inventory.getPurchaseInfoList().get(0);
        assertEquals("gem_pack_small", purchase.getProductId());
        assertEquals("payload-1", purchase.getDeveloperPayload());
        // The order query token is URL-safe Base64 of JSON that includes the cpOrderId given when
        // paying.
        String token = new String(Base64.getUrlDecoder().decode(purchase.getOrderQueryToken()), StandardCharsets.UTF_8);
        assertTrue(token, token.contains("\"cpOrderId\":\"order-1\""));
    }

    @Test
    public void queryInTheSameTurnAsTheSignInIsAnswered() throws Exception {
        // Set up step by step instead of through signIn, so the init callback can be replaced with
        // one that queries.
        StoreDevice.setMetaData(activity, StoreDevice.APP_ID, StoreDevice.server().getPublicKey());
        StoreDevice.installHelper(activity, "erin");
        GarvevioProviderService service = new GarvevioProviderService(activity, new ChannelHandler(activity, "client-1"));
        // This anonymous Host only starts the query. The answer goes to the outer host, whose
        // calls the test waits on.
        service.init(activity, new StoreDevice.Host() {
            @Override
            public void onInitialized(String userId) {
                // the game opens its store as soon as the player is signed in
                service.queryInventory(null, host);
            }
        });
        StoreDevice.launchHelper(activity);
        StoreDevice.idleUntil(() -> !host.calls.isEmpty());

        // All three products and no purchases, since this player has bought nothing.
        assertEquals("[onQueryInventory: 3 products, 0 purchases]", host.calls.toString());
    }

    @Test
    public void failsWithTheServersMessage() throws Exception {
        GarvevioProviderService service = StoreDevice.signIn(activity, "SANDBOX_unknown", "frank", host);

        service.queryInventory(null, host);
        StoreDevice.idleUntil(() -> !host.calls.isEmpty());

        // The server's JSON error reaches the host unchanged, after the failure text.
        assertEquals("[onQueryInventoryFailed: GarveVio QueryInventory failed, result message: "
                + "{\"code\":404,\"message\":\"Unknown app id\"}]", host.calls.toString());
    }
}
