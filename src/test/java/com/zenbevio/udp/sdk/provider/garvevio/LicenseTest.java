/*
 * Tests the licence check on a helper with no earlier state. Before each test, IapHelper's static
 * instance is set to null by reflection. The tests cover a refusal by the store server, a server
 * that answers 500 with no body, and a manifest without an app id, each compared with the host's
 * single recorded call.
 */
package com.zenbevio.udp.sdk.provider.garvevio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garvevio.opensdk.util.GarveVioConstants;
import com.sun.net.httpserver.HttpServer;
import com.zenbevio.udp.garvevio.IapHelper;
import com.zenbevio.udp.sdk.internal.ChannelHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    private Activity activity;
    private final StoreDevice.Host host = new StoreDevice.Host();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the check runs before init, as in a freshly started game
        Field instance = IapHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void checkLicense() throws InterruptedException {
        // Each check builds a new service with its own ChannelHandler.
        new GarvevioProviderService(activity, new ChannelHandler(activity, "client-1")).licenseCheck(activity, host);
        StoreDevice.idleUntil(() -> !host.calls.isEmpty());
    }

    @Test
    public void theStoreRefusesThePlayer() throws Exception {
        StoreDevice.setMetaData(activity, StoreDevice.APP_ID, StoreDevice.server().getPublicKey());
        checkLicense();

        // The server's refusal goes to the host's dontAllow rather than applicationError.
        assertEquals("[dontAllow: 3 This player has no licence for this app]", host.calls.toString());
    }

    @Test
    public void serverErrorWithoutBodyIsAnApplicationError() throws Exception {
        StoreDevice.setMetaData(activity, StoreDevice.APP_ID, StoreDevice.server().getPublicKey());
        // A second server on a free local port, answering every path with status 500 and no body.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        down.start();
        GarveVioConstants.sandboxUrl = "http://127.0.0.1:" + down.getAddress().getPort();
        try {
            checkLicense();
        } finally {
            // Stopped in finally, so a failed wait does not leave the port bound.
            down.stop(0);
        }

        // Code 1001 is what ResponseThrowable gives text that is not JSON, with that text kept as
        // the message.
        assertEquals("[applicationError: 6 Code:1001 Message:Internal Server Error]", host.calls.toString());
    }

    @Test
    public void missingAppIdIsAnApplicationError() throws Exception {
        // A null app id leaves the key out of the meta-data, so getAppId falls back to the
        // not-found value.
        StoreDevice.setMetaData(activity, null, "");
        checkLicense();

        assertEquals("[applicationError: 6 Code:500 Message:Failed to get appId from manifest]", host.calls.toString());
    }
}
