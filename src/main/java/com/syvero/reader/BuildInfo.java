package com.syvero.reader;

import android.content.pm.ApplicationInfo;

import java.io.File;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * When this build was made: the time of the code (classes.dex) in the installed package.
 */
public class BuildInfo {

    public static final Date buildDate = readBuildDate();

    private static Date readBuildDate() {
        try {
            ApplicationInfo info = AppUtils.appContext.getApplicationInfo();
            try {
                ZipFile apk = new ZipFile(info.sourceDir);
                try {
                    ZipEntry dex = apk.getEntry("classes.dex");
                    if (dex != null && dex.getTime() > 0)
                        return new Date(dex.getTime());
                } finally {
                    apk.close();
                }
            } catch (Exception notAZip) {
                // not a packaged app: the time of the package file or folder
            }
            return new Date(new File(info.sourceDir).lastModified());
        } catch (Exception e) {
            return new Date(0);
        }
    }
}
