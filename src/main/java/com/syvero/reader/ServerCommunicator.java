/*
 * Sends the given name-value pairs, URL-encoded, either appended to the URL for GET or written as
 * a form body for POST, and parses the reply with JsonParser. Any method other than POST, in any
 * case, is treated as GET. Any failure comes back as null, and exceptions are passed to
 * ErrorReporter.
 */
package com.syvero.reader;

import com.syvero.reader.compare.ErrorReporter;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * HTTP GET or POST with form fields; the response is read as a JSON object.
 */
public class ServerCommunicator {

    private final JsonParser parser = new JsonParser();

    /** method "GET" adds params to the query of url, "POST" sends them as a form; null on failure. */
    public JSONObject makeHttpRequest(String url, String method, List<? extends NameValuePair> params) {
        HttpURLConnection conn = null;
        try {
            String query = encode(params);
            boolean post = "POST".equalsIgnoreCase(method);
            // If the url already has a query, the pairs are joined with &: "a.php?x=1" plus "y=2"
            // becomes "a.php?x=1&y=2".
            if (!post && query.length() > 0)
                url += (url.contains("?") ? "&" : "?") + query;
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are 15 seconds, so a server that does not answer makes the call return
            // null instead of hanging.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200 gives null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
                sb.append(line).append('\n');
            reader.close();
            return parser.parse(sb.toString());
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            return null;
        } finally {
            // This runs on every path, including the early null returns, so the connection is
            // always released.
            if (conn != null)
                conn.disconnect();
        }
    }

    private static String encode(List<? extends NameValuePair> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params == null)
            return "";
        for (NameValuePair pair : params) {
            if (sb.length() > 0)
                sb.append('&');
            // A null value is sent as an empty string: a pair with name "a" and no value becomes
            // "a=".
            sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
