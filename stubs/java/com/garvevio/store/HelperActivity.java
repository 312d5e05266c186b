package com.garvevio.store;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garvevio.opensdk.util.GarveVioConstants;

import org.json.JSONException;

/**
 * Stand-in for the store's helper app (not in this repo). Started by the SDK's sign-in intent, it
 * signs the player in on the store server stand-in and answers the asking package with the
 * ".sdk.AUTH" broadcast, whose "result" holds user_id and token.
 */
public class HelperActivity extends Activity {

    /** The server that signs players in, and the player signed in on this device. */
    public static StoreServer server;
    public static String player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri request = getIntent().getData();
        Intent answer = new Intent(GarveVioConstants.HELPER_PACKAGE + ".sdk.AUTH");
        answer.setPackage(request.getQueryParameter("package"));
        try {
            answer.putExtra("result", server.signIn(player).toString());
        } catch (JSONException e) {
            answer.putExtra("error", e.getMessage());
        }
        sendBroadcast(answer);
        finish();
    }
}
