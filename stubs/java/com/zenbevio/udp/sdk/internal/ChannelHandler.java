package com.zenbevio.udp.sdk.internal;

import android.content.Context;

/**
 * Stand-in for the in-game store SDK's channel handler (the host, not in this repo): the game's
 * app info and the provider service that serves the channel.
 */
public class ChannelHandler {
    private final AppInfo appInfo;
    private Object providerService;

    public ChannelHandler(Context context, String clientId) {
        appInfo = new AppInfo(clientId);
        Utils.packageName = context.getPackageName();
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public Object getProviderService() {
        return providerService;
    }

    public void setProviderService(Object providerService) {
        this.providerService = providerService;
    }

    public static class AppInfo {
        private final String clientId;

        AppInfo(String clientId) {
            this.clientId = clientId;
        }

        public String getClientId() {
            return clientId;
        }
    }
}
