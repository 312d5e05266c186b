package com.zenbevio.udp.sdk.provider.garvevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.garvevio.opensdk.GarveVioInstaller;
import com.garvevio.opensdk.util.GarveVioConstants;
import com.zenbevio.udp.sdk.internal.ChannelHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Activity activity;
    /**
     * JUnit 4 makes a new test instance for each test method, so calls starts empty in every test
     * and assertions can compare the whole list.
     */
    private final StoreDevice.Host host = new StoreDevice.Host();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        StoreDevice.setMetaData(activity, StoreDevice.APP_ID, StoreDevice.server().getPublicKey());
    }

    private GarvevioProviderService init() {
        GarvevioProviderService service = new GarvevioProviderService(activity, new ChannelHandler(activity, "client-1"));
        service.init(activity, host);
        return service;
    }

    @Test
    public void signsThePlayerInThroughTheHelperApp() throws Exception {
        StoreDevice.installHelper(activity, "alice");
        init();
        // installHelper has to come before init so that the sign-in intent resolves to the helper.
        // launchHelper has to come after init because it takes the intent that init started. The
        // helper then broadcasts alice's real token.
        StoreDevice.launchHelper(activity);
        // This polls up to 1000 times with 20 ms sleeps. If no callback arrives, calls stays empty
        // and the assertion fails showing [].
        StoreDevice.idleUntil(() -> !host.calls.isEmpty());

        assertEquals("[onInitialized: alice]", host.calls.toString());
    }

    @Test
    public void failsWithoutAppIdInTheManifest() throws Exception {
        // No looper idle follows this init, so the test expects the failure to reach the host
        // during init itself.
        StoreDevice.setMetaData(activity, null, "");
        init();

        assertEquals("[onInitFailed: Failed to get appId from manifest]", host.calls.toString());
    }

    @Test
    public void failsWithTheServersMessageWhenItRefusesTheToken() throws Exception {
        StoreDevice.installHelper(activity, "bob");
        init();
        // the helper app answers with a token that the server never issued
        activity.sendBroadcast(new Intent(GarveVioConstants.HELPER_PACKAGE + ".sdk.AUTH")
                .putExtra("result", "{\"user_id\":\"bob\",\"token\":\"forged\"}"));
        // The helper is installed but never launched, so the server never issued a token for bob.
        // Its check_token answer (401) is expected to reach the host unchanged as the failure
        // message.
        StoreDevice.idleUntil(() -> !host.calls.isEmpty());

        assertEquals("[onInitFailed: {\"code\":401,\"message\":\"Invalid sign-in token\"}]", host.calls.toString());
    }

    @Test
    public void promptsToInstallTheHelperAppWhenItIsMissing() {
        init();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shown = shadowOf(prompt);
        assertEquals(GarveVioInstaller.TITLE_NOTICE, shown.getTitle().toString());
        assertEquals(GarveVioInstaller.MSG_INSTALL_GARVEVIO, shown.getMessage().toString());
        assertEquals(GarveVioInstaller.LABEL_INSTALL, prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The click only posts its work, so the looper is idled before the started intent is read.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(GarveVioInstaller.buildDownloadUrl(), opened.getDataString());
        assertEquals("[onInitFailed: {\"code\":1001,\"message\":\"" + GarveVioInstaller.MSG_INSTALL_GARVEVIO + "\"}]",
                host.calls.toString());
    }
}
