/*
 * Sends GET requests for app lists, GB details, the shop root, the shop list, load-books data and
 * single books, parses the JSON replies into model objects and hands them out through LiveData.
 * Each fetch method builds a URL, creates a MutableLiveData, queues a request on one queue shared
 * by every instance, and returns the LiveData at once with no value. The value is set later by the
 * success or error callback, which Volley runs on the main thread, as setValue requires. How
 * failure is reported differs by method: some set null, others set a model object with an error
 * flag and a message.
 */
package com.syvero.reader.net;

import androidx.lifecycle.LiveData;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.syvero.reader.AppUtils;
import com.syvero.reader.R;
import com.syvero.reader.model.AppInfo;
import com.syvero.reader.model.BookDetail;
import com.syvero.reader.model.BookSection;
import com.syvero.reader.model.BookSummary;
import com.syvero.reader.model.Chapter;
import com.syvero.reader.model.FeaturedSection;
import com.syvero.reader.model.GBLang;
import com.syvero.reader.model.GBShop;
import com.syvero.reader.model.LoadBooksData;
import com.syvero.reader.model.LanguageInfo;
import com.syvero.reader.model.LanguageList;
import com.syvero.reader.model.RecommendedSection;
import com.syvero.reader.model.SectionList;
import com.syvero.reader.GbDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
Fetches JSON from the server endpoints and exposes the results as LiveData.
*/
public class RemoteDataSource {
    /**
     * context is used only to create the queue. baseUrl is put in front of each endpoint path,
     * except in getLoadBooksData, which takes a full url.
     */
    private Context context;
    private String baseUrl;

    public RemoteDataSource(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
    }

    /**
     * Static, so all instances share one queue. It is created lazily under the class lock, so two
     * threads cannot create two queues, and from the application context, so the queue holds no
     * activity.
     */
    private static RequestQueue sharedQueue;

    private RequestQueue getQueue() {
        synchronized (RemoteDataSource.class) {
            if (sharedQueue == null) sharedQueue = Volley.newRequestQueue(this.context.getApplicationContext());
            return sharedQueue;
        }
    }

    /**
     * Builds one LanguageInfo per element, in order. A non-object element throws JSONException,
     * which fetchShops turns into an error message.
     */
    private ArrayList<LanguageInfo> parseShops(JSONArray array) throws JSONException {
        ArrayList<LanguageInfo> li = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            LanguageInfo info = new LanguageInfo(item);
            li.add(info);
        }
        return li;
    }

    /**
     * On success the list holds one AppInfo per element. A parse failure stops at the bad element
     * but still delivers the apps read before it. A network or server error sets null, so
     * observers must handle null.
     */
    public LiveData<ArrayList<AppInfo>> fetchApps(String lang) {
        String endpoint = baseUrl + "/gb/get_apps.php?lang=" + lang;

        final androidx.lifecycle.MutableLiveData<ArrayList<AppInfo>> data = new androidx.lifecycle.MutableLiveData<>();

        RequestQueue queue = getQueue();

        Request<JSONArray> getRequest = new JsonArrayRequest(Request.Method.GET, endpoint, null,
                response -> {
                    ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
                    try {
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject item = response.getJSONObject(i);
                            AppInfo info = new AppInfo(item);
                            apps.add(info);
                        }
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    data.setValue(apps);

                }, error -> {
            data.setValue(null);
        });
        // 10000 ms timeout with one retry. The multiplier 1.0 raises the retry's timeout to 20000
        // ms. The other requests use the same policy.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        // The request runs asynchronously; the returned LiveData holds nothing until one of the
        // callbacks runs.
        queue.add(getRequest);

        return data;
    }

    /**
     * Builds one Chapter per element of the contents array. A non-object element throws, and
     * fetchBook catches it.
     */
    private ArrayList<Chapter> parseDetailItems(JSONArray contentsArray) throws JSONException {
        ArrayList<Chapter> li = new ArrayList<Chapter>();
        for (int i = 0; i < contentsArray.length(); i++) {
            JSONObject item = contentsArray.getJSONObject(i);
            Chapter section = new Chapter(item);
            li.add(section);
        }
        return li;
    }

    /**
     * The GbDetail is built directly from the reply object. Any network or server error sets null.
     */
    public LiveData<GbDetail> fetchGbDetail(String lang, String text_id) {
        String endpoint = baseUrl + "/gb/get_gb_detail.php?lang=" + lang + "&type=" + text_id;

        final androidx.lifecycle.MutableLiveData<GbDetail> receivedData = new androidx.lifecycle.MutableLiveData<>();

        RequestQueue queue = getQueue();

        Request<JSONObject> getRequest = new JsonObjectRequest(Request.Method.GET, endpoint, null,
                response -> {
                    GbDetail sections = new GbDetail(response);
                    receivedData.setValue(sections);
                }, error -> {
            receivedData.setValue(null);
        });
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        queue.add(getRequest);

        return receivedData;
    }

    public LiveData<SectionList> fetchShopRoot(String lang) {
        String endpoint = baseUrl + "/shop/api/get_shop_root.php?lang=" + lang;

        final androidx.lifecycle.MutableLiveData<SectionList> receivedData = new androidx.lifecycle.MutableLiveData<>();

        RequestQueue queue = getQueue();

        // "categories" become sections and "authors" become pinnedSections. failed is set only
        // when either key is missing or not an array, because the two parse helpers catch their
        // own errors. A missing "categories" also skips the authors.
        Request<JSONObject> getRequest = new JsonObjectRequest(Request.Method.GET, endpoint, null,
                response -> {
                    SectionList sections = new SectionList();
                    try {
                        JSONArray cats = response.getJSONArray("categories");
                        sections.sections = parseCategories(cats);

                        JSONArray authors = response.getJSONArray("authors");
                        sections.pinnedSections = parseAuthors(authors);
                    }
                    catch(JSONException e) {
                        sections.failed = true;
                        sections.error = e.getMessage();
                        e.printStackTrace();
                    }
                    receivedData.setValue(sections);

                }, error -> {
            // error may be null when the Volley error carries no message.
            SectionList sections = new SectionList();
            sections.failed = true;
            sections.error = error.getMessage();
            receivedData.setValue(sections);
        });
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        queue.add(getRequest);

        return receivedData;
    }

    public LiveData<LanguageList> fetchShops() {
        String endpoint = baseUrl + "/shop/api/get_shops.php";

        final androidx.lifecycle.MutableLiveData<LanguageList> receivedData = new androidx.lifecycle.MutableLiveData<>();

        RequestQueue queue = getQueue();

        Request<JSONArray> getRequest = new JsonArrayRequest(Request.Method.GET, endpoint, null,
                response -> {
                    LanguageList list = new LanguageList();
                    try {
                        list.languages = parseShops(response);
                    }
                    catch(JSONException e) {
                        list.open = true;
                        list.message = e.getMessage();
                        e.printStackTrace();
                    }
                    receivedData.setValue(list);
                }, error -> {
            // On a network error, open is true, as on a parse failure. The message falls back to
            // error.toString() when getMessage is null, and is then prefixed with the localized
            // error_loading_shops text and ":".
            LanguageList list = new LanguageList();
            list.open = true;
            list.message = error.getMessage();
            if (list.message == null) list.message = error.toString();
            list.message = AppUtils.resources.getString(R.string.error_loading_shops) + ":" + list.message;
            receivedData.setValue(list);
        });
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        queue.add(getRequest);

        return receivedData;
    }


    /**
     * Each category becomes a RecommendedSection with its "Title" and one BookSummary per entry of
     * "books". The keys "id", "Title" and "books" are all required. A missing one throws, the
     * catch ends the loop, and the categories built before it are returned without the failing
     * one.
     */
    ArrayList<BookSection>  parseCategories(JSONArray cats) {
        ArrayList<BookSection> sections = new ArrayList<BookSection>();
        try {
            for (int i = 0; i < cats.length(); i++) {
                JSONObject catx = cats.getJSONObject(i);
                BookSection section = new RecommendedSection();
                catx.getString("id");
                section.title = catx.getString("Title");
                section.books = new ArrayList<BookSummary>();
                JSONArray itemArray = catx.getJSONArray("books");
                if (itemArray != null) {
                    for (int j = 0; j < itemArray.length(); j++) {
                        JSONObject bookx = (JSONObject) itemArray.get(j);
                        BookSummary summary = new BookSummary(bookx);
                        section.books.add(summary);
                    }
                }

                sections.add(section);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return sections;
    }

    /**
     * Works like parseCategories, including the required keys and the stop at the first failing
     * entry, but builds FeaturedSection objects, which fetchShopRoot stores as pinned sections.
     */
    ArrayList<BookSection>  parseAuthors(JSONArray cats) {
        ArrayList<BookSection> sections = new ArrayList<BookSection>();
        try {
            for (int i = 0; i < cats.length(); i++) {
                JSONObject catx = cats.getJSONObject(i);
                BookSection section = new FeaturedSection();
                catx.getString("id");
                section.title = catx.getString("Title");
                section.books = new ArrayList<BookSummary>();
                JSONArray itemArray = catx.getJSONArray("books");
                if (itemArray != null) {
                    for (int j = 0; j < itemArray.length(); j++) {
                        JSONObject bookx = (JSONObject) itemArray.get(j);
                        BookSummary summary = new BookSummary(bookx);
                        section.books.add(summary);
                    }
                }

                sections.add(section);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return sections;
    }

    /** {isError, errMsg, gitabases:[{name, lang, count, iconURL}], shops:[{name, lang, iconURL, isOpen, msg}]} at url */
    public LiveData<LoadBooksData> getLoadBooksData(String url) {
        final androidx.lifecycle.MutableLiveData<LoadBooksData> receivedData = new androidx.lifecycle.MutableLiveData<>();

        RequestQueue queue = getQueue();

        Request<JSONObject> getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    LoadBooksData data = new LoadBooksData();
                    // The opt readers give defaults for missing keys: isError false, errMsg "",
                    // empty lists, and "" for missing item strings. A missing array leaves its
                    // list empty because the loop tests for null, and elements that are not
                    // objects are skipped.
                    data.isError = response.optBoolean("isError", false);
                    data.errMsg = response.optString("errMsg", "");
                    data.gitabases = new ArrayList<>();
                    data.shops = new ArrayList<>();
                    JSONArray gitabases = response.optJSONArray("gitabases");
                    for (int i = 0; gitabases != null && i < gitabases.length(); i++) {
                        JSONObject item = gitabases.optJSONObject(i);
                        if (item == null) continue;
                        GBLang gb = new GBLang();
                        gb.name = item.optString("name");
                        gb.lang = item.optString("lang");
                        gb.count = item.optString("count");
                        gb.iconURL = item.optString("iconURL");
                        data.gitabases.add(gb);
                    }
                    JSONArray shops = response.optJSONArray("shops");
                    for (int i = 0; shops != null && i < shops.length(); i++) {
                        JSONObject item = shops.optJSONObject(i);
                        if (item != null) data.shops.add(new GBShop(item));
                    }
                    receivedData.setValue(data);
                }, error -> {
            LoadBooksData data = new LoadBooksData();
            data.isError = true;
            // errMsg falls back to error.toString() when the Volley error has no message.
            data.errMsg = error.getMessage() == null ? error.toString() : error.getMessage();
            receivedData.setValue(data);
        });
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        queue.add(getRequest);

        return receivedData;
    }

    public LiveData<BookDetail> fetchBook(String lang, String uid) {
        String endpoint = baseUrl + "/shop/api/get_book.php?lang=" + lang + "&uid=" + uid;

        final androidx.lifecycle.MutableLiveData<BookDetail> receivedData = new androidx.lifecycle.MutableLiveData<>();

        RequestQueue queue = getQueue();

        Request<JSONObject> getRequest = new JsonObjectRequest(Request.Method.GET, endpoint, null,
                response -> {
                    // The detail is built from the whole reply, then "contents" is parsed into
                    // chapters. On a JSON error, selected is set to true and note holds the
                    // message, with chapters possibly unset.
                    BookDetail detail = new BookDetail(response);
                    try {
                        JSONArray cats = response.getJSONArray("contents");
                        detail.chapters = parseDetailItems(cats);
                        // The value is not stored. The call makes "short_contents" required, so a
                        // reply without it goes to the catch below.
                        response.getString("short_contents");
                    }
                    catch(JSONException e) {
                        detail.selected = true;
                        detail.note = e.getMessage();
                        e.printStackTrace();
                    }
                    receivedData.setValue(detail);

                }, error -> {
            // A network or server error uses the BookDetail(boolean, String) constructor with the
            // Volley message, which may be null.
            receivedData.setValue(new BookDetail(true, error.getMessage()));
        });
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        queue.add(getRequest);

        return receivedData;
    }
}
