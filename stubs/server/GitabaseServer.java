/*
 * Stand-in for the app's own server (not the real one, which can't be had here): a small JDK HTTP server on
 * 127.0.0.1 that serves from a data folder what the app requests. It builds gitabase_texts_<lang>.db from the
 * sample SQL, lists the gitabases it holds (with gbversion read from each database's version row), sends each
 * database zipped (honouring Range), answers the gitabase detail, records the plain POSTs (review, text error
 * report) and serves any other path from a file of the same path in the data folder, or where the app sends a
 * language (lang=), from its <name>_<lang>.php (in its .php answers @SERVER@ stands for the server's own address,
 * e.g. in image links). get_load_books.php counts the gitabases it holds per language. The licence endpoints
 * always refuse. Start: see README. It runs where android.database.sqlite works (under Robolectric).
 */
package server;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GitabaseServer {
    public static final String LIST_PATH = "/gb/get_gitabases.php";
    static final String[] REFUSED = {"/upd/review2.php", "/support/upd/get_info.php", "/upd/sstats2.php",
            "/upd/sstats4.php", "/support/uid/"};

    private final HttpServer http;
    private final File dataDir;
    private final File dbDir;
    /** The plain POSTs received: path -> form fields, in order. */
    public final List<Map<String, String>> posts = new ArrayList<>();

    /** Serves the databases of dbDir and the files of dataDir; port 0 picks a free one. */
    public GitabaseServer(int port, File dataDir, File dbDir) throws IOException {
        this.dataDir = dataDir;
        this.dbDir = dbDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Builds gitabase_<type>_<lang>.db in dir from the sample SQL, its @LANG@ replaced by lang; returns the file. */
    public static File buildDatabase(File sql, File dir, String type, String lang) throws IOException {
        File db = new File(dir, "gitabase_" + type + "_" + lang + ".db");
        db.delete();
        dir.mkdirs();
        String text = new String(Files.readAllBytes(sql.toPath()), StandardCharsets.UTF_8).replace("@LANG@", lang);
        SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
        try {
            for (String statement : splitStatements(text))
                d.execSQL(statement);
        } finally {
            d.close();
        }
        return db;
    }

    static List<String> splitStatements(String text) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (String line : text.split("\n")) {
            if (!quoted && line.trim().startsWith("--"))
                continue;
            for (char c : (line + "\n").toCharArray()) {
                if (c == '\'')
                    quoted = !quoted;
                if (c == ';' && !quoted) {
                    if (cur.toString().trim().length() > 0)
                        out.add(cur.toString().trim());
                    cur.setLength(0);
                } else
                    cur.append(c);
            }
        }
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        try {
            for (String refused : REFUSED)
                if (path.startsWith(refused)) {
                    send(ex, 403, new byte[0], "text/plain");
                    return;
                }
            Map<String, String> form = new LinkedHashMap<>();
            if ("POST".equals(ex.getRequestMethod())) {
                form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                form.put("path", path);
                synchronized (posts) {
                    posts.add(form);
                }
            }
            String lang = query.containsKey("lang") ? query.get("lang") : form.get("lang");
            File f = new File(dataDir, lang == null ? path : path.replace(".php", "_" + lang + ".php"));
            boolean held = f.isFile() && f.getCanonicalPath().startsWith(dataDir.getCanonicalPath());
            if (path.equals(LIST_PATH)) {
                JSONObject list = new JSONObject().put("success", 1).put("gitabases", gitabases(query.get("lang"), query.get("type")));
                send(ex, 200, list.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            } else if (path.equals("/gb/get_gb_detail.php")) {
                JSONArray found = gitabases(query.get("lang"), query.get("type"));
                send(ex, found.length() > 0 ? 200 : 404, (found.length() > 0 ? found.getJSONObject(0).toString() : "").getBytes(StandardCharsets.UTF_8), "application/json");
            } else if (path.startsWith("/gb/files/") && path.endsWith(".zip")) {
                File db = new File(dbDir, path.substring("/gb/files/".length(), path.length() - 4));
                if (!db.isFile()) {
                    send(ex, 404, new byte[0], "text/plain");
                    return;
                }
                sendRange(ex, zip(db));
            } else if (path.equals("/gb/get_load_books.php") && held) {
                JSONObject books = new JSONObject(answer(f));
                JSONArray listed = books.getJSONArray("gitabases"), offered = new JSONArray();
                for (int i = 0; i < listed.length(); i++) {
                    int count = gitabases(listed.getJSONObject(i).getString("lang"), null).length();
                    if (count > 0)
                        offered.put(listed.getJSONObject(i).put("count", String.valueOf(count)));
                }
                send(ex, 200, books.put("gitabases", offered).toString().getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                if (held && path.endsWith(".php"))
                    send(ex, 200, answer(f).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
                else if (held)
                    send(ex, 200, Files.readAllBytes(f.toPath()), "text/plain; charset=utf-8");
                else if ("POST".equals(ex.getRequestMethod()))
                    send(ex, 200, "OK".getBytes(StandardCharsets.UTF_8), "text/plain");
                else
                    send(ex, 404, new byte[0], "text/plain");
            }
        } catch (JSONException e) {
            send(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /** A .php answer of the data folder, with @SERVER@ replaced by the server's own address. */
    private String answer(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("@SERVER@", url());
    }

    /** The gitabases of the data folder for a language (and type, when given), as the app's GbDetail reads them. */
    JSONArray gitabases(String lang, String type) throws JSONException, IOException {
        JSONArray arr = new JSONArray();
        File[] files = dbDir.listFiles();
        if (files == null)
            return arr;
        for (File f : files) {
            String name = f.getName();
            if (!name.startsWith("gitabase_") || !name.endsWith(".db"))
                continue;
            String[] parts = name.substring(9, name.length() - 3).split("_");
            if (parts.length != 2 || (lang != null && !lang.equals(parts[1])) || (type != null && !type.equals(parts[0])))
                continue;
            int version = dbVersion(f);
            String url = url() + "/gb/files/" + name + ".zip";
            long zipped = zip(f).length;
            arr.put(new JSONObject().put("textType", parts[0]).put("language", parts[1]).put("name", "Gitabase " + parts[0])
                    .put("title", "Gitabase " + parts[0] + " (" + parts[1] + ")").put("iconUrl", "").put("version", version)
                    .put("gbversion", version).put("url", url).put("zippedSize", zipped).put("archiveSize", zipped)
                    .put("unzippedSize", f.length()).put("unpackedSize", f.length()));
        }
        return arr;
    }

    static int dbVersion(File db) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = d.rawQuery("SELECT number FROM chapters WHERE book_id='1024'", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            d.close();
        }
    }

    static byte[] zip(File f) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry(f.getName());
            entry.setTime(f.lastModified()); // the same bytes on every request, so a Range resumes the same archive
            zip.putNextEntry(entry);
            zip.write(Files.readAllBytes(f.toPath()));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static void sendRange(HttpExchange ex, byte[] body) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6, range.indexOf('-') < 0 ? range.length() : range.indexOf('-'));
            from = Math.min(start.isEmpty() ? 0 : Integer.parseInt(start), body.length);
        }
        if (from > 0)
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        byte[] part = new byte[body.length - from];
        System.arraycopy(body, from, part, 0, part.length);
        send(ex, from > 0 ? 206 : 200, part, "application/zip");
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty())
            return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }
}
