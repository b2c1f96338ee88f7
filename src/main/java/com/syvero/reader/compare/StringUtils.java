/*
 * Null-tolerant string helpers: null input yields an empty string rather than an exception,
 * trimming counts the no-break space as white space, and a blocking HTTP GET returns the body or
 * an empty string. Failures of encoding and download are passed to ErrorReporter instead of being
 * thrown.
 */
package com.syvero.reader.compare;

import android.text.Spanned;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Small string helpers shared by the screens.
 */
public class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String toLowerCaseSafe(String s) {
        return s == null ? "" : s.toLowerCase(Locale.US);
    }

    public static String urlEncode(String s) {
        if (s == null)
            return "";
        try {
            // On failure the unencoded input is returned, so callers still get a string.
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            return s;
        }
    }

    /** Trims white space (also no-break spaces) at both ends. */
    public static String cleanText(String s) {
        if (s == null)
            return "";
        int start = 0, end = s.length();
        while (start < end && isSpace(s.charAt(start)))
            start++;
        while (end > start && isSpace(s.charAt(end - 1)))
            end--;
        return s.substring(start, end);
    }

    /** The plain text of formatted (Html.fromHtml) text, trimmed. */
    public static String cleanText(Spanned s) {
        return s == null ? "" : cleanText(s.toString());
    }

    /** The plain text of formatted text without the line breaks Html.fromHtml puts at its end. */
    public static String trimTrailingWhitespace(Spanned s) {
        if (s == null)
            return "";
        // Only the end is trimmed, so leading indentation of the formatted text stays, and an
        // all-space text yields "".
        String text = s.toString();
        int end = text.length();
        while (end > 0 && isSpace(text.charAt(end - 1)))
            end--;
        return text.substring(0, end);
    }

    private static boolean isSpace(char c) {
        return Character.isWhitespace(c) || c == '\u00A0';
    }

    /** GET request; returns the response body, or "" when the request fails. */
    public static String downloadText(String url) {
        HttpURLConnection conn = null;
        try {
            // Blocking network call, so it must run off the main thread. With both timeouts at 15
            // seconds, a stalled server fails after at most 15 seconds to connect and 15 seconds
            // per read.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "";
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            // readLine drops line terminators, so joining with '\n' turns CRLF into LF and loses a
            // final newline.
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0)
                    sb.append('\n');
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            return "";
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
