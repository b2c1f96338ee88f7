package com.syvero.reader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where a removable storage (SD card) is: externalPath is its root, storagePath the app's own
 * folder on it (writable without permission). Both "" when there is none; load() finds them.
 */
public class StorageSettings {

    public static String externalPath = "";
    public static String storagePath = "";

    public static void load() {
        externalPath = "";
        storagePath = "";
        Context context = AppUtils.appContext;
        if (context == null)
            return;
        try {
            File[] dirs = context.getExternalFilesDirs(null);
            for (int i = 1; i < dirs.length; i++) {
                File dir = dirs[i];
                if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir)))
                    continue;
                storagePath = dir.getAbsolutePath();
                int android = storagePath.indexOf("/Android/");
                externalPath = android > 0 ? storagePath.substring(0, android) : storagePath;
                return;
            }
        } catch (Exception e) {
            com.syvero.reader.compare.ErrorReporter.reportError(e);
        }
    }
}
