/*
 * Shows one image in a WebView, inside an HTML page built around it. onCreate reads the image
 * path, caption and row id from the intent extras into fields. buildHtml then reads those fields,
 * so they must be set before it runs, and the page is loaded with built-in zoom. Any exception
 * during setup is caught and printed rather than rethrown.
 */
package com.syvero.reader;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.net.URI;

public class ImageViewActivity extends AppCompatActivity {
    private String imageUrl;
    private String caption;
    private long imageId;

    @BindView(R.id.webview)
    WebView webview;

    /**
     * String.valueOf turns a null into the text "null" before escaping, so a null never causes a
     * failure here.
     */
    private static String htmlText(String s) {
        return TextUtils.htmlEncode(String.valueOf(s));
    }

    /**
     * Builds a single-quoted JavaScript string that sits inside a double-quoted HTML attribute.
     * Backslashes are escaped first, so the ones added for quotes and newlines are not doubled.
     * The result is then HTML-encoded, because the browser decodes the attribute before it runs
     * the script; for example It's becomes It\'s and then It\&#39;s.
     */
    private static String jsAttr(String s) {
        String t = String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        return TextUtils.htmlEncode(t);
    }

    private String buildHtml() {
        int bgColor, textColor;
        String html;
        if (AppUtils.isTheme2Enabled()) {
            // Masking with 0x00FFFFFF drops the alpha byte so that %06X prints exactly six hex
            // digits; for example 0xFF202020 becomes #202020.
            bgColor = AppUtils.getThemeColor(AppUtils.appContext, R.style.GB_N, R.attr.textdisplay_background) & 0x00FFFFFF;
            textColor = AppUtils.getThemeColor(AppUtils.appContext, R.style.GB_N, R.attr.dt_comment_color) & 0x00FFFFFF;
        }
        else {
            bgColor = AppUtils.getThemeColor(AppUtils.appContext, R.style.GB_O, R.attr.textdisplay_background) & 0x00FFFFFF;
            textColor = AppUtils.getThemeColor(AppUtils.appContext, R.style.GB_O, R.attr.dt_comment_color) & 0x00FFFFFF;
        }
        // The image URL is shown above the image only when the developer mode preference equals
        // "yes". The onclick handler passes the URL, caption and row id to ImageClick.call as
        // strings.
        html = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n" +
                "<style>\n" +
                "body {\n" +
                "  background-color: " + String.format("#%06X", bgColor) + ";\n" +
                "}" +
                "p {\n" +
                "font-size: medium;" +
                "  color: " + String.format("#%06X", textColor) + ";\n" +
                "}" +
                "img {\n" +
                "   width:100%; " +
                " display: block;\n" + // align center
                "  margin: auto;\n" +
                "}\n" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n" + "\n" +
                "<center><small>" + (AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_developer_mode_key), "no").equals("yes") ? htmlText(imageUrl) : "" ) + "</small></center>" +
                "<br/>" +
                "<img onclick=\"ImageClick.call('" + jsAttr(imageUrl) +  "', '" + jsAttr(caption) + "', '" + String.valueOf(imageId) + "')\" src=\"" + htmlText(imageUrl) + "\" >" +
                "<p align='center'>" +
                caption +
                "</p>\n" +
                "</body>\n" +
                "</html>\n";
        return html;
    }

    private void enableZoom() {
        webview.getSettings().setBuiltInZoomControls(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            AppUtils.applyThemeFromPrefs(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_image_view);

            ButterKnife.bind(this);

            Intent activity = getIntent();
            Bundle extras = activity.getExtras();

            extras.getString(PrefKeys.scrollToImageId, null);
            imageUrl = extras.getString(PrefKeys.imagePath);

            URI uri = null;
            // A malformed path makes the URI constructor throw, and the error is caught here so
            // the rest of setup still runs.
            try {
                uri = new URI(imageUrl);
                String path = uri.getPath();
                File f = new File(path);
                boolean exists = f.exists();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            caption = extras.getString(PrefKeys.imageDesc);
            // getLong returns 0 when the row id extra is missing.
            imageId = extras.getLong(PrefKeys.rowId);
            extras.getString(PrefKeys.dbType, null);
            extras.getString(PrefKeys.dbLangPref, null);

            // The page fixes the image to the full screen width, so built-in zoom is what lets the
            // user enlarge it.
            enableZoom();

            String html = buildHtml();

            // JavaScript must be enabled for the image's onclick handler to run.
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setDomStorageEnabled(true);
            webview.getSettings().setAppCacheEnabled(true);
            webview.getSettings().setLoadsImagesAutomatically(true);
            webview.loadDataWithBaseURL("file://android_asset/", html, "text/html", "UTF-8", null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
