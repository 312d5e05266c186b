package com.zenbevio.udp.sdk.provider;

import android.app.Application;

/**
 * Stand-in for the in-game store SDK's application hook (the host, not in this repo): the host
 * calls onCreate when the game's application starts.
 */
public abstract class ChannelProviderApplicationExtension {

    public void onCreate(Application application) {
    }
}
