package com.garvevio.opensdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garvevio.opensdk.util.SdkGlobals;

public class ToastUtil {

    /**
     * Tells the player to install or upgrade the store's helper app; the button opens url. Shown
     * on the context the SDK was initialized with.
     */
    public static void showInstallPrompt(final String url) {
        // Uses the context from SDK initialization, so this must run after init.
        // FLAG_ACTIVITY_NEW_TASK is needed because that context may not be an Activity.
        final Context context = SdkGlobals.getContext();
        // Picks the title, the message and the button label together as one localized set.
        boolean chinese = GarveVioInstaller.isChineseRegion();
        new AlertDialog.Builder(context)
                .setTitle(chinese ? GarveVioInstaller.TITLE_HINT : GarveVioInstaller.TITLE_NOTICE)
                .setMessage(chinese ? GarveVioInstaller.MSG_INSTALL_OR_UPGRADE_LOCALIZED : GarveVioInstaller.MSG_INSTALL_GARVEVIO)
                .setPositiveButton(chinese ? GarveVioInstaller.LABEL_INSTALL_LOCALIZED : GarveVioInstaller.LABEL_INSTALL,
                        (dialog, which) -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)))
                .show();
    }
}
