/*
 * Gives a per-install id that stays the same across restarts. On the first call it reads the id
 * from a file in the app's files directory, writing a random UUID there first if the file is
 * missing, and keeps it in a static field for later calls.
 */
package com.garvevio.opensdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 生成并读取安装ID
 *
 */
public class Defaults {
    private static String installationId;
    private static final String INSTALLATION_FILE_NAME = "GARVEVIO_SDK_INSTALLATION";

    /**
     * Synchronized, so concurrent first calls create and read the file only once. getAppContext is
     * called outside the try, so an uninitialized SDK throws instead of giving "[null]".
     */
    public synchronized static String getInstallationId(){
        if(installationId == null) {
            Context context = SdkGlobals.getAppContext();

            File installation = new File(context.getFilesDir(), INSTALLATION_FILE_NAME);
            try {
                if (!installation.exists())
                    createInstallationFile(installation);
                installationId = readFile(installation);
            } catch (Exception e) {
                // The fallback is cached too, so the file is not tried again until the process
                // restarts.
                installationId = "[null]";
            }

        }

        return installationId;
    }

    private static String readFile(File file) throws IOException{
        RandomAccessFile f = new RandomAccessFile(file, "r");
        byte[] bytes = new byte[(int)f.length()];
        f.readFully(bytes);
        f.close();
        // Uses the platform default charset; the UUID text is ASCII, so it reads back unchanged.
        return new String(bytes);
    }

    private static void createInstallationFile(File installation){
        try (FileOutputStream out = new FileOutputStream(installation)) {
            // A random UUID in its 36-character text form.
            String id = UUID.randomUUID().toString();
            out.write(id.getBytes());
        }catch (Exception e){
            e.printStackTrace();
            // no empty file is left behind, so readFile fails and a later start tries again
            installation.delete();
        }
    }
}
