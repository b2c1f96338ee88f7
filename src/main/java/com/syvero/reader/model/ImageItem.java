/*
 * Wraps one image row from a database cursor, decides where that image lives on local storage, and
 * can write its base64 payload there as a bitmap or as SVG text. loadAll drives the flow: it
 * builds one item per cursor row, sets its path through buildPath, skips duplicates by imageId,
 * and optionally restores files missing from disk. filePath is shared state: existsOnDisk,
 * saveToDisk and getFileUrl all read it, so buildPath must run before them.
 */
package com.syvero.reader.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;

import com.syvero.reader.GitaDatabase;
import com.syvero.reader.compare.ErrorReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class ImageItem {
    public String filePath, caption, base64Data = "", remoteUrl, imageId, fileStem;
    public int width, order, sourceType, imageNum;
    int format;

    /**
     * Any read failure is caught and printed, so fields read before the failing column keep their
     * values and later ones stay at defaults. An empty caption is replaced by the preview column.
     * The content column is read only when toDisk is set, and base64Data otherwise stays "".
     */
    public ImageItem(Cursor imgCursor, boolean toDisk) {
        try {
            imageId = imgCursor.getString(imgCursor.getColumnIndex(GitaDatabase.imageIdColumn));
            imageNum = imgCursor.getInt(imgCursor.getColumnIndex(GitaDatabase.cidColumn));
            caption = imgCursor.getString(imgCursor.getColumnIndex(GitaDatabase.descriptionColumn));
            sourceType = imgCursor.getInt(imgCursor.getColumnIndex(GitaDatabase.kindColumn));
            remoteUrl = imgCursor.getString(imgCursor.getColumnIndex(GitaDatabase.textIdColumn));
            format = imgCursor.getInt(imgCursor.getColumnIndex(GitaDatabase.typeColumn));
            fileStem = imgCursor.getString(imgCursor.getColumnIndex(GitaDatabase.tnumColumn));
            try {
                if (caption != null && caption.equals("")) {
                    caption = imgCursor.getString(imgCursor.getColumnIndex(GitaDatabase.previewColumn));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (toDisk) {
                base64Data = imgCursor.getString(imgCursor.getColumnIndex(GitaDatabase.contentColumn));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean existsOnDisk(Context context) {
        File f = new File(filePath);
        return f.exists();
    }

    public void setBase64(String base64String) {
        base64Data = base64String;
    }

    /**
     * Maps format codes to extensions. Codes 0, 3 and any unknown code give "jpg", 1 gives "gif",
     * 2 gives "png" and 4 gives "svg".
     */
    public String formatExtension() {
        String extension = "jpg";
        switch (format) {
            case 0:
                break;
            case 1:
                extension = "gif";
                break;
            case 2:
                extension = "png";
                break;
            case 3:
                break;
            case 4:
                //SVG
                extension = "svg";
            default:
        }
        return extension;
    }

    public String getFileName() {
        return imageNum + "." + fileStem;
    }

    /**
     * Any format other than 4 is decoded and re-encoded as JPEG at quality 100, whatever its
     * extension. Format 4 is written as raw text. Failures are printed and passed to ErrorReporter
     * rather than thrown.
     */
    public void saveToDisk() {
        try {
            File outputFile = new File(filePath);
            FileOutputStream fOut = new FileOutputStream(outputFile);

            if (format != 4) {
                Bitmap pictureBitmap = decodeBase64(base64Data);
                pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            } else {
                //SVG
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fOut);
                outputStreamWriter.append(base64Data);
                outputStreamWriter.close();
            }
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equality rests only on imageId, which lets loadAll's contains check drop repeated rows.
        if (obj instanceof ImageItem) {
            return ((ImageItem)obj).imageId != null && ((ImageItem)obj).imageId.equals(imageId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return imageId.hashCode();
    }
    public String getFileUrl() {
        if (filePath == null) return "";
        if (filePath.startsWith("/")) {
            return "file://" + filePath;
        }
        else {
            return "file:///" + filePath;
        }
    }

    /**
     * Below API level N the bitmap is decoded as RGB_565 with inSampleSize 2, which halves each
     * side, so 1000x800 comes out as 500x400. Newer levels decode at full size with default
     * settings.
     */
    public Bitmap decodeBase64(String statement) {
        Bitmap bitmapText = null;
        byte[] decodeString = Base64.decode(statement, Base64.DEFAULT);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = 2;
            bitmapText = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length, options);
        }
        else {
            bitmapText = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length);
        }
        return bitmapText;
    }

    /**
     * The segments are joined without separators, so imageFolder must end with one. For example
     * "/imgs/", "xen", imageId "42" and format 2 give "/imgs/xen42.png".
     */
    public void buildPath(String imageFolder, String filePath1) {
        filePath = imageFolder + filePath1 + imageId + "." + formatExtension();
    }

    /**
     * Returns false when the cursor is null, and true for an empty cursor. Otherwise it returns
     * true only if every newly added item already existed on disk before this call. Items that are
     * restored here still count as not stored. Exceptions are reported, and the value computed so
     * far is returned.
     */
    public static boolean loadAll(ArrayList<ImageItem> images, Cursor imgCursor, String imageFolder, Context context, GitaDatabase gitaDatabase, boolean restoreOnSw) {
        if (imgCursor == null) return false;
        boolean bAllStored = true;
        try {
            if (!imgCursor.moveToFirst()) return bAllStored;
            int imageIndex = 1;
            do {
                ImageItem item = new ImageItem(imgCursor, restoreOnSw);
                // order is taken before the duplicate check, so a skipped duplicate still uses an
                // index. For rows A, B, A, the orders are 1, 2, and 3 for the dropped A.
                item.order = imageIndex++;
                item.buildPath(imageFolder, gitaDatabase.textsType + gitaDatabase.language);
                if (images.contains(item)) continue;
                images.add(item);
                boolean bStoredOnSw = item.existsOnDisk(context);
                if (restoreOnSw && !bStoredOnSw) {
                    String base64 = imgCursor.getString(imgCursor.getColumnIndex(GitaDatabase.contentColumn));
                    item.setBase64(base64);
                    item.saveToDisk();
                }
                if (!bStoredOnSw) {
                    bAllStored = false;
                }
            } while (imgCursor.moveToNext());
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        return bAllStored;
    }

    public String escapedCaption() {
        // Double quotes become &quot; and single quotes become &lsquo; so the caption can sit
        // inside quoted markup attributes.
        return caption.replace("\"", "&quot;").replace("'", "&lsquo;");
    }
}
