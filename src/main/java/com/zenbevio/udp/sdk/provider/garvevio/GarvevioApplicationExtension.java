/*
 * Runs at application creation by passing the Application to
 * ChannelProviderApplicationExtension.onCreate, adding no steps of its own.
 */
package com.zenbevio.udp.sdk.provider.garvevio;

import android.app.Application;

import com.zenbevio.udp.sdk.provider.ChannelProviderApplicationExtension;

public class GarvevioApplicationExtension extends ChannelProviderApplicationExtension {

    @Override
    public void onCreate(Application application) {
        super.onCreate(application);

    }
}
