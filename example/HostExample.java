import android.app.Activity;

import com.garvevio.opensdk.PaymentDialog;
import com.garvevio.opensdk.util.GarveVioConstants;
import com.garvevio.store.StoreServer;
import com.zenbevio.udp.sdk.ProductInfo;
import com.zenbevio.udp.sdk.PurchaseInfo;
import com.zenbevio.udp.sdk.internal.ChannelHandler;
import com.zenbevio.udp.sdk.provider.garvevio.GarvevioProviderService;
import com.zenbevio.udp.sdk.provider.garvevio.StoreDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part, under Robolectric as the Android host: the store server stand-in on
 * 127.0.0.1, the game's manifest meta-data (app id, the store's public key), the SDK pointed at
 * the stand-in (GarveVioConstants.sandboxUrl, chosen by the SANDBOX app id), and the helper app
 * stand-in installed. Then the in-game store SDK's calls, each printing what its callback got.
 * Run with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    private final StoreDevice.Host host = new StoreDevice.Host();

    private void print(String call) throws InterruptedException {
        // The SDK answers asynchronously, so this blocks until some callback has arrived.
        StoreDevice.idleUntil(() -> !host.calls.isEmpty());
        System.out.println("HOST " + call + " -> " + host.calls);
        host.calls.clear();
    }

    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        StoreServer server = StoreDevice.server();
        // Set before init so every request the SDK makes goes to the local server instead of a
        // remote one.
        GarveVioConstants.sandboxUrl = server.getUrl();
        StoreDevice.setMetaData(game, StoreDevice.APP_ID, server.getPublicKey());
        StoreDevice.installHelper(game, "player-1");

        // Constructing the service also registers it with the channel handler.
        GarvevioProviderService service = new GarvevioProviderService(game, new ChannelHandler(game, "client-1"));
        service.init(game, host);
        // Sign-in goes through the helper app, so the init callback only comes after the helper is
        // launched.
        StoreDevice.launchHelper(game);
        print("init");
        // the player opens the game's store a moment later
        Thread.sleep(300);

        service.licenseCheck(game, host);
        print("licenseCheck");

        // Null ids list every product of the app.
        service.queryInventory(null, host);
        print("queryInventory");
        for (ProductInfo product : host.inventory.getProductInfoList()) {
            System.out.println("HOST   product " + product.getProductId() + " \"" + product.getTitle() + "\" "
                    + product.getPrice() + " (" + product.getPriceAmountMicros() + " micros)");
        }

        PaymentDialog screen = StoreDevice.openPaymentScreen(game, service, host, "gem_pack_small", "order-1", "payload-1");
        System.out.println("HOST   payment screen loads " + org.robolectric.Shadows.shadowOf(screen.webView).getLastLoadedUrl());
        // the player presses Pay on the page but the payment does not go through
        StoreDevice.pay(screen, host, false);
        print("purchase");

        for (PurchaseInfo purchase : host.inventory.getPurchaseInfoList()) {
            service.consume(purchase, host);
            print("consume " + purchase.getProductId());
        }
        // Consume runs once per purchase; when there is none, this line reports that instead.
        if (host.inventory.getPurchaseInfoList().isEmpty()) System.out.println("HOST   no purchase to consume");
        // Stops the local server.
        server.stop();
    }
}
