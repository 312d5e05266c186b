/*
 * Tests that consuming goes through the store server. A paid purchase is consumed and then drops
 * out of the inventory, and a purchase the server never issued is refused with the server's 404
 * message. Each test signs the player in with StoreDevice.signIn and reads the host's recorded
 * calls after idling until one arrives.
 */
package com.zenbevio.udp.sdk.provider.garvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenbevio.udp.sdk.PurchaseInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsumeTest {

    private Activity activity;
    private final StoreDevice.Host host = new StoreDevice.Host();
    private GarvevioProviderService service;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = StoreDevice.signIn(activity, StoreDevice.APP_ID, "grace", host);
    }

    /**
     * Earlier calls are cleared first because idleUntil only waits for a non-empty list, so a
     * stale entry would end the wait at once.
     */
    private void queryInventory() throws InterruptedException {
        host.calls.clear();
        service.queryInventory(null, host);
        StoreDevice.idleUntil(() -> !host.calls.isEmpty());
    }

    @Test
    public void consumedPurchaseLeavesTheInventory() throws Exception {
        // Paying with success true makes the server record one paid gem_pack_small purchase for
        // this player.
        StoreDevice.pay(StoreDevice.openPaymentScreen(activity, service, host, "gem_pack_small", "order-2", "payload-2"), host, true);
        queryInventory();
        assertEquals("[onQueryInventory: 3 products, 1 purchases]", host.calls.toString());
        PurchaseInfo purchase = host.inventory.getPurchaseInfoList().get(0);

        host.calls.clear();
        service.consume(purchase, host);
        StoreDevice.idleUntil(() -> !host.calls.isEmpty());
        assertTrue(host.last(), host.last().startsWith("onPurchaseConsumed: {\"purchase_id\":"));

        // The second query shows the purchase count going from 1 to 0 while the 3 products stay.
        queryInventory();
        assertEquals("[onQueryInventory: 3 products, 0 purchases]", host.calls.toString());
    }

    @Test
    public void unknownPurchaseIsRefused() throws Exception {
        // Built by hand with an id and token the server never issued. consume passes this store
        // JSON on to the server.
        PurchaseInfo forged = new PurchaseInfo.Builder("gem_pack_small", "order-3")
                .storePurchaseJsonString("{\"purchase_id\":\"forged\",\"token\":\"forged\"}").build();

        service.consume(forged, host);
        StoreDevice.idleUntil(() -> !host.calls.isEmpty());

        assertEquals("[onPurchaseConsumeFailed: Consume failed, result message: "
                + "{\"code\":404,\"message\":\"Unknown purchase\"}]", host.calls.toString());
    }
}
