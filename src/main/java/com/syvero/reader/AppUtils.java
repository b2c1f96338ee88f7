/*
 * Holds the reader's process-wide state and shared helpers as static members of its Application
 * subclass. onCreate fills these statics in order (resources, appContext and prefs first, then the
 * text manager, user-data store, content store, account data and license checker) and starts a
 * background scan of the last used text folder. Most other methods read those statics, so they
 * assume onCreate has run. Activities call the helpers to save and pick per-activity themes, to
 * find a GitaDatabase by type and language and open it through Intent extras, and to build
 * dialogs. The search dialog keeps its state in static fields that its listeners read when
 * clicked.
 */
package com.syvero.reader;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import androidx.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.reader.model.BookEntry;
import com.syvero.reader.model.BookRepository;
import com.syvero.reader.net.KeyCache;
import com.syvero.reader.net.RemoteDataSource;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.compare.StringUtils;
import com.syvero.reader.userlists.TaggedItemList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Every field below is static, so it is shared by the whole process. onCreate assigns app,
 * resources, appContext, prefs and libraryManager, and many methods dereference them without a
 * null check. Calling those helpers before onCreate has finished therefore throws
 * NullPointerException.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class AppUtils extends Application {

    static final String urlPrefix = PrefKeys.gitabaseName + PrefKeys.readerApkSuffix;
    static String storagePath;
    /**
     * Default SharedPreferences, opened in onCreate. Search history, per-class theme ids, the
     * reading tab mode, the stored account and the terms flag are all read and written here, with
     * commit() wherever this class writes.
     */
    public static SharedPreferences prefs;
    /**
     * The one loading dialog held at a time. showLoadingDialog dismisses the previous one before
     * replacing it, and dismissLoadingDialog closes whichever dialog is stored here.
     */
    public static AlertDialog loadingDialog;
    /**
     * onCreate overwrites this with the "gitabase_server" preference. The default it passes is
     * this field's own current value, so the field stays null unless that preference exists or
     * something assigns it first.
     */
    public static String serverUrl;
    public static String fallbackUrl;
    public static String mirrorUrl;
    /**
     * An empty string or null means the version has not been read yet. hasAcceptedTerms calls
     * initAccountAndVersion in either case.
     */
    public static String appVersionName = "";
    public static Resources resources;
    public static Context appContext;
    public static Map<String, ArrayList<String>> pageIndex;

    public static String lastTitle;
    public static String lastUrl;

    /**
     * The constructor sets this to false. setValue must run on the main thread, and the
     * Application instance is created there.
     */
    public static MutableLiveData<Boolean> dataReady = new MutableLiveData<>();
    public static MutableLiveData<Boolean> appReady = new MutableLiveData<>();
    /**
     * The Application instance stored at the start of onCreate. getInstance casts it back to
     * AppUtils, so calling getInstance earlier fails.
     */
    private static Application app;
    public static UserDataHelper bookmarkStore;
    /**
     * Null until onCreate builds it. applyThemeFromPrefs and isTheme2Enabled also build it lazily
     * from accountEmail, deviceId and appVersionName if it is still null.
     */
    public static LicenseChecker licenseChecker = null;
    /**
     * Preference key under which saveAccount stores the encrypted, Base64-encoded account email
     * and from which loadStoredAccount reads it.
     */
    public static String accountPrefKey = "Cookies4";
    public static byte[] keyBytes;
    public static RemoteDataSource contentStore;
    public static String accentColor = "#1d9601";

    /**
     * Built in onCreate. Every lookup of a GitaDatabase by texts type and language in this class
     * goes through it.
     */
    public static TextDbManager libraryManager;

    // search dialog vars
    private static int searchBookId;
    /**
     * This field and the ones down to sortByGroup hold the state of the single search dialog.
     * showSearchDialog fills them, and its listeners read them at click time. Opening a second
     * search dialog overwrites them, so the first dialog's buttons then act on the second one's
     * values.
     */
    private static int searchChapterId;
    private static int searchVerseId;
    private static String searchScope;
    private static int searchType;
    private static AlertDialog searchDialog;
    private static AutoCompleteTextView searchWordView;
    private static ImageButton clearButton;
    private static ImageButton searchButton;
    private static CheckBox exactPhraseBox;
    private static RadioGroup searchInGroup;
    private static RadioGroup sortByGroup;

    public static boolean isDataChanged = false;
    public static boolean isSettingsChanged = false;

    /** set once the donation reminder was shown: not shown again until the app restarts */
    public static boolean needsRestart = false;
    /** old reader: the word-by-word / translation block above the text is expanded */
    public static boolean themeApplied = false;
    /** gitabase (db type) of the chapter the last search was started from */
    public static String lastSource;

    /** paths on serverUrl: the books and shops to load (LoadBooksData JSON) */
    public static String loadBooksPath = "/gb/get_load_books.php";
    /**
     * Starts as the same path string as loadBooksPath. It is a separate field, so assigning one
     * later does not change the other.
     */
    public static String shopsPath = loadBooksPath;

    /** decodes the Base64-encoded chapter titles of some gitabases */
    public static final TitleCodec titleCodec = new TitleCodec();

    public static class TitleCodec {
        public final Decoder decoder = new Decoder();

        public static class Decoder {
            /**
             * Uses DEFAULT flags, which accept padding and line breaks. Malformed input makes
             * android.util.Base64 throw IllegalArgumentException, and this method does not catch
             * it.
             */
            public byte[] decode(String text) {
                return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
            }
        }
    }

    /** "language:type" key of the open gitabase and of the default one for sharing (see getInstance) */
    public String currentGitabase = "";
    public String defaultGitabase = "";

    /**
     * Refreshes both gitabase keys on every call before returning the instance. defaultGitabase
     * comes from prefs, and currentGitabase is built from the open text, e.g. language "rus" with
     * type "help" gives "rus:help". With no open text, or no libraryManager, currentGitabase is
     * "".
     */
    public static AppUtils getInstance() {
        AppUtils instance = (AppUtils) app;
        instance.defaultGitabase = prefs.getString("PREF_DEFAULT_GITABASE", "");
        GitaDatabase current = libraryManager == null ? null : libraryManager.getCurrentText();
        instance.currentGitabase = current == null ? "" : current.language + ":" + current.textsType;
        return instance;
    }

    /**
     * Ignores the context and returns the Picasso singleton.
     */
    public static com.squareup.picasso.Picasso getPicasso(Context context) {
        return com.squareup.picasso.Picasso.get();
    }

    /** language of the shop tab: chosen in the shop selector, else that of the open gitabase */
    public static String getShopLang() {
        // A saved PREF_SHOP_TAB_LANG always wins. The "eng" fallback is used only when nothing is
        // saved and no text is open.
        GitaDatabase current = libraryManager == null ? null : libraryManager.getCurrentText();
        return prefs.getString("PREF_SHOP_TAB_LANG", current == null ? "eng" : current.language);
    }

    /**
     * Adds a trailing slash so callers can append a file name directly. If anything fails, for
     * example appContext is still null, the error is reported and "" is returned.
     */
    public static String getCachePath() {
        try {
            String cachePath = appContext.getCacheDir().getAbsolutePath();
            if (!cachePath.endsWith("/"))
                cachePath += "/";
            return cachePath;
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        return "";
    }

    /**
     * Reading the terms flag also loads the device id and version name as a side effect when they
     * have not been read yet. The flag defaults to false.
     */
    public static boolean hasAcceptedTerms(Context context) {
        if (appVersionName == null)
            initAccountAndVersion(context);
        else if (appVersionName.equals(""))
            initAccountAndVersion(context);
        return prefs.getBoolean("PREF_HasUserAcceptedTC", false);
    }

    /**
     * Returns 0 when nothing is stored for the class. Unlike getThemeStyle, it does not substitute
     * a default style.
     */
    public static int getThemeForClass(String className) {
        return prefs.getInt("T." + className, 0);
    }

    /**
     * Picks the display activity from the design preference: aDisplayTextAct for the new design,
     * cDisplayText otherwise.
     */
    public static Class<?> getDisplayActivityClass() {
        if (AppUtils.isNewDesignEnabled())
            return aDisplayTextAct.class;
        else
            return cDisplayText.class;
    }

    public AppUtils() {
        dataReady.setValue(false);
    }

    /**
     * accountEmail starts as "-", which is not "", so only an explicitly empty account returns
     * early. Otherwise the stored account is re-read from prefs, encrypted with
     * LicenseChecker.cipher and Base64-encoded. Any failure is reported and gives "".
     */
    public static String getEncryptedEmail() {
        String email = AppUtils.accountEmail;
        if (email.equals(""))
            return "";
        try {
            email = loadStoredAccount();
            email = Base64Encoder.encode(LicenseChecker.cipher.encrypt(email));
            return email;
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        return "";
    }

    public static boolean isLoaded = false;
    static String cachedKeyA = null;
    static String cachedKeyB = null;
    static String cachedKeyC = null;

    /**
     * Returns the text the manager marks as current, which may be null. libraryManager must
     * already exist.
     */
    public static GitaDatabase getDatabase() {
        return libraryManager.getCurrentText();
    }

    /**
     * "-" marks "no account known". loadAccount treats both "-" and "" as missing.
     */
    static String accountEmail = "-";
    static String deviceId = "";

    /**
     * RemoteDataSource receives serverUrl when it is constructed, so this must be called again
     * after serverUrl changes.
     */
    public static void initContentStore() {
        contentStore = new RemoteDataSource(appContext, serverUrl);
    }

    /**
     * Uses Russian help when any Russian text is installed and English otherwise.
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context, not from an activity.
     */
    public static void openTermsHelp() {
        try {
            String lang = libraryManager.hasRussian() ? "rus" : "eng";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(serverUrl + "/help/term_desc.php?hid=6&lang=" + lang));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * The whole body is one try block. An exception at any step is reported, and all later steps
     * are skipped, which leaves fields such as licenseChecker or dialogShowListener null.
     * resources, appContext and prefs are assigned first because the later steps and the static
     * helpers read them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        try {
            resources = getResources();
            appContext = getApplicationContext();
            prefs = PreferenceManager.getDefaultSharedPreferences(this);

            AppInitializer.init();

            libraryManager = new TextDbManager(appContext);
            bookmarkStore = new UserDataHelper(this);
            serverUrl = prefs.getString("gitabase_server", serverUrl);
            initContentStore();
            // The folder scan and update refresh run on their own thread, concurrently with the
            // rest of onCreate. Code that runs right after startup may therefore see
            // libraryManager before its texts are listed.
            Thread initData = new Thread(() -> {
                String lastUsedGitabaseFolder = AppUtils.prefs.getString("PREF_LastUSED_GitabaseFolder", "");
                libraryManager.scanDirectory(lastUsedGitabaseFolder, true);
                libraryManager.refreshUpdates();
            });
            initData.start();

            // The account and version are loaded first because LicenseChecker receives
            // accountEmail, deviceId and appVersionName at construction.
            loadAccount(AppUtils.this);
            initAccountAndVersion(this);

            licenseChecker = new LicenseChecker(accountEmail, deviceId, appVersionName);
            if (licenseChecker != null)
                licenseChecker.startCheck();

            // Sets up the OneSignal push client. Messages that arrive in the foreground are shown
            // as system notifications, the subscription is dropped when the user turns
            // notifications off, and open and receive events go to the two handlers built on the
            // application context.
            OneSignal.Builder oss = OneSignal.startInit(this);
            oss.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
            oss.unsubscribeWhenNotificationsAreDisabled(true);
            oss.setNotificationOpenedHandler(new NotificationActionHandler(appContext));
            oss.setNotificationReceivedHandler(new NotificationReceivedHandler(appContext));
            oss.init();

            // Tags the push subscription and error reporting with the account email and device id
            // loaded above. If none was found, the email sent is the "-" marker.
            OneSignal.setEmail(accountEmail);
            OneSignal.sendTag("DeviceID", deviceId);
            ErrorReporter.initMetrica(accountEmail, this);

            new KeyCache("get_links.php", mirrorUrl + "get_links.php").getCachedKey();

            // raises each list row to 50dp
            dialogShowListener = new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    // Wraps the dialog's list adapter in a delegating ListAdapter. Every method
                    // except getView passes straight through, so counts, ids, view types and
                    // observers stay those of the original adapter. The cast means the listener
                    // may only be attached to AlertDialogs that have a list, as openTagChooser
                    // does.
                    AlertDialog dialog = (AlertDialog) arg0;
                final ListView listView = dialog.getListView();
                final ListAdapter adapter = listView.getAdapter();
                final ListAdapter wrapper = new ListAdapter() {
                    @Override
                    public boolean areAllItemsEnabled() {
                        return adapter.areAllItemsEnabled();
                    }

                    @Override
                    public boolean isEnabled(int id) {
                        return adapter.isEnabled(id);
                    }

                    @Override
                    public void registerDataSetObserver(DataSetObserver id) {
                        adapter.registerDataSetObserver(id);
                    }

                    @Override
                    public void unregisterDataSetObserver(DataSetObserver id) {
                        adapter.unregisterDataSetObserver(id);
                    }

                    @Override
                    public int getCount() {
                        return adapter.getCount();
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public Object getItem(int id) {
                        return adapter.getItem(id);
                    }

                    @Override
                    public long getItemId(int id) {
                        return adapter.getItemId(id);
                    }

                    @Override
                    public boolean hasStableIds() {
                        return adapter.hasStableIds();
                    }

                    @Override
                    public View getView(int id, View convertView, ViewGroup parent) {
                        final View v = adapter.getView(id, convertView, parent);
                        // Each row must be a TextView, as the rows built from a cursor column are.
                        // Any other row view throws ClassCastException here.
                        final TextView tv = (TextView) v;
                        // Converts 50dp to pixels for the current density, e.g. 50 × 2.0 = 100 px.
                        // The new LayoutParams replace whatever the row had, including recycled
                        // convertViews.
                        int height = (int) dpToPx(AppUtils.appContext, 50);
                        android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                        tv.setLayoutParams(lp);
                        return v;
                    }

                    @Override
                    public int getItemViewType(int id) {
                        return adapter.getItemViewType(id);
                    }

                    @Override
                    public int getViewTypeCount() {
                        return adapter.getViewTypeCount();
                    }

                    @Override
                    public boolean isEmpty() {
                        return adapter.isEmpty();
                    }
                };
                // Swaps in the wrapper after the dialog is shown. From then on the list renders
                // its rows through the resizing getView.
                listView.setAdapter(wrapper);
                }
            };
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Returns the text, or null after prompting. When the text is missing, the dialog names the
     * type and language in upper case, e.g. "help" and "eng" become "HELP" and "ENG". Its YES
     * button opens ShowDownloadableFiles with that language and type as extras. Callers must stop
     * on null, because the dialog only queues the choice.
     */
    private static GitaDatabase getDatabaseOrPrompt(Context context, String dbType, String dbLanguage) {
        GitaDatabase mData = libraryManager.findText(dbType, dbLanguage);
        if (mData == null) {
            String errMsg = String.format(resources.getString(R.string.msg_LinkedDatabaseMissing), dbType.toUpperCase(), dbLanguage.toUpperCase());
            AppUtils.showConfirmDialog(context, context.getString(R.string.title_error), errMsg, context.getString(R.string.btn_cancel),
                    context.getString(R.string.btn_YES), new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(context, ShowDownloadableFiles.class);
                            intent.putExtra(PrefKeys.gbsLang, dbLanguage);
                            intent.putExtra(PrefKeys.intGbsOpenDb, dbType);
                            context.startActivity(intent);
                        }
                    });
            return null;
        }
        return mData;
    }

    /**
     * Static, so the OK listener reads the value current at click time. Calling showMarketDialog
     * again before the user taps OK redirects the earlier dialog to the newer package.
     */
    static String marketPackage;

    /**
     * Assigned near the end of onCreate, so it is null if onCreate failed before that point.
     * setOnShowListener(null) then simply attaches no listener.
     */
    public static DialogInterface.OnShowListener dialogShowListener;

    public static void showMarketDialog(final Context context, final String pname) {
        marketPackage = pname;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(AppUtils.resources.getString(R.string.dlg_getexternalapp_title));
        alertDialogBuilder.setMessage(AppUtils.resources.getString(R.string.dlg_getexternalapp_question));
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                        goToMarket.setData(Uri.parse("market://details?id=" + marketPackage));
                        context.startActivity(goToMarket);
                    }
                });

        alertDialogBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode() {
        int v = 0;
        try {
            v = appContext.getPackageManager().
                    getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * NEW_TASK combined with CLEAR_TASK clears the task that ShowFileDetails starts in, so the
     * details screen becomes its only activity. Failures are shown to the user through
     * ErrorReporter.
     */
    public static void openFileDetails(Context context, String dbType, String dbLang) {
        try {
            Intent openDetails = new Intent(context, ShowFileDetails.class);
            openDetails.putExtra(PrefKeys.dbLangPref, dbLang);
            openDetails.putExtra(PrefKeys.dbType, dbType);
            openDetails.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            openDetails.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openDetails);
        } catch (Exception e) {
            ErrorReporter.reportErrorToUser(e, context);
        }
    }

    /**
     * Detects installation only by whether PackageManager throws NameNotFoundException.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Every value except "none" counts as enabled, including the default "recommended" used when
     * the preference is unset.
     */
    public static boolean isNewDesignEnabled() {
        return !prefs.getString(resources.getString(R.string.pr_new_design_key), "recommended").equals("none");
    }

    /**
     * Uses the context's simple class name, e.g. an aDisplayTextAct activity reads
     * "T.aDisplayTextAct". A stored 0, or no entry at all, falls back to GB_O.
     */
    public static int getThemeStyle(Context context) {
        String strClassName = context.getClass().getSimpleName();
        // get theme
        int iTheme = AppUtils.prefs.getInt("T." + strClassName, 0);
        if (iTheme == 0)
            iTheme = R.style.GB_O;
        return iTheme;
    }

    static ArrayList<SearchResult> downloadQueue;
    static ArrayList<SearchResult> loadedBooks;
    static ArrayList<TagItem> bookmarkItems;
    static long lastChecked = -1L;

    static String lastTokenUrl;
    static String lastToken;

    /**
     * The context must be an Activity. Any other context fails the cast, and the exception is only
     * printed.
     */
    public static void applyNavBarColor(Context context, int color) {
        try {
            Activity parentActivity = (Activity) context;
            Window window = parentActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the color of the ttb_background_gradientfill_end attribute from GB_N when the second
     * theme is enabled and from GB_O otherwise.
     */
    public static void applyNavigationBarTheme(Context context) {
        try {
            int iTheme = isTheme2Enabled() ? R.style.GB_N : R.style.GB_O;
            Activity parentActivity = (Activity) context;
            Window window = parentActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(getThemeColor(appContext, iTheme, R.attr.ttb_background_gradientfill_end));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips between modes 0 and 1. Any other stored value is not 0 and so becomes 0, e.g. a stored
     * 2 is saved as 0.
     */
    public static void toggleReadingTabMode() {
        try {
            int mode = getReadingTabMode();
            mode = mode == 0 ? 1 : 0;
            AppUtils.prefs.edit().putInt("PREF_READINGTAB_MODE", mode).commit();
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * dismiss can throw when the dialog's window no longer belongs to a live activity. That
     * exception is reported instead of reaching the caller.
     */
    public static void dismissLoadingDialog() {
        // dismiss previous progress dialog
        if (loadingDialog != null)
            if (loadingDialog.isShowing())
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    ErrorReporter.reportError(e);
                }
    }

    /**
     * Returns mode 0 when prefs has not been set yet, i.e. before onCreate.
     */
    public static int getReadingTabMode() {
        if (prefs == null)
            return 0;
        return prefs.getInt("PREF_READINGTAB_MODE", 0);
    }

    /**
     * With resourceOnly true, returns the drawable id for the current mode; otherwise returns the
     * title string id. Mode 0 maps to "reading" and mode 1 to "finished".
     */
    public static int getReadingTabResource(boolean resourceOnly) {
        int iTitle;
        int iIcon;
        int mode = getReadingTabMode();
        iTitle = mode == 0 ? R.string.title_lib_reading : R.string.title_lib_finished;
        iIcon = mode == 0 ? R.drawable.ic_reading : R.drawable.ic_reading_finished;
        if (resourceOnly)
            return iIcon;
        else
            return iTitle;
    }

    public static void addSearchHistory(String searchWord) {
        try {
            // Trims the word, ignores empty input, and strips every double quote. An exact-phrase
            // query such as "\"two words\"" is therefore stored as two words. The stripped word is
            // also saved as the last used entry.
            searchWord = searchWord.trim();
            if (searchWord.equals(""))
                return;
            searchWord = searchWord.replace("\"", "");
            String strHistory = prefs.getString("GBSearchHistory", "");
            if (strHistory.equals(""))
                strHistory = searchWord;
            else {
                strHistory = searchWord + "@@@" + strHistory;
            }
            // remove duplicated items
            String[] arrSearchBooks = strHistory.split("@@@");
            String result = "";
            // Removes duplicates by passing the entries through a HashSet, which does not keep
            // order. Example: history "b@@@a" plus the word "a" gives "a@@@b@@@a", then the set
            // {a, b} is joined in hash order, so the newest word is not sure to stay first.
            HashSet<String> hs = new HashSet<String>(Arrays.asList(arrSearchBooks));
            for (Iterator it = hs.iterator(); it.hasNext(); ) {
                String aLine = (String) it.next();
                if (result.equals(""))
                    result = aLine;
                else {
                    result += "@@@" + aLine;
                }
            }
            // Writes the history and the last used word in two separate commits.
            AppUtils.prefs.edit().putString("GBSearchHistory", result).commit();
            AppUtils.prefs.edit().putString("GBSearchHistoryLAST_Used", searchWord).commit();
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }


    /**
     * Returns the raw "@@@"-joined string, or "" when no history exists.
     */
    public static String getSearchHistory() {
        String strHistory = prefs.getString("GBSearchHistory", "");
        return strHistory;
    }

    /**
     * Builds licenseChecker first if needed. The navigation bar color is set on API 21+ whether or
     * not the feature passes. If checkFeature for feature 6745637 fails, the method returns before
     * saving or applying the theme, so the activity keeps the theme it already has. setTheme
     * affects only views inflated after it, so callers should call this before setContentView.
     */
    public static void applyThemeFromPrefs(Context context) {
        try {
            int iTheme = 0;
            if (licenseChecker == null) {
                loadAccount(context);
                initAccountAndVersion(context);
                licenseChecker = new LicenseChecker(accountEmail, deviceId, appVersionName);
            }

            if (isTheme2Enabled())
                iTheme = R.style.GB_N;
            else
                iTheme = R.style.GB_O;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Activity parentActivity = (Activity) context;
                Window window = parentActivity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(getThemeColor(appContext, iTheme, R.attr.ttb_background_gradientfill_end));
            }

            // isTheme2Enabled already returns false when this same feature check fails, so iTheme
            // is GB_O in that case.
            if (!licenseChecker.checkFeature(6745637, context, false))
                return;

            saveThemePreference(context, iTheme);
            context.setTheme(iTheme);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Builds licenseChecker with the same lazy steps as applyThemeFromPrefs. The saved
     * "theme2_enabled" flag counts only when feature 6745637 passes; otherwise the result is
     * false.
     */
    public static boolean isTheme2Enabled() {
        boolean enabled = false;
        if (licenseChecker == null) {
            loadAccount(appContext);
            initAccountAndVersion(appContext);
            licenseChecker = new LicenseChecker(accountEmail, deviceId, appVersionName);
        }
        if (!licenseChecker.checkFeature(6745637, null, false))
            return false;
        enabled = prefs.getBoolean("theme2_enabled", false);
        return enabled;
    }

    public static void setThemeEnabled(boolean enabled) {
        prefs.edit().putBoolean("theme2_enabled", enabled).commit();
    }

    /**
     * Stores the theme under "T." plus the context's simple class name, the same key getThemeStyle
     * and getThemeDrawable read back.
     */
    public static void saveThemePreference(Context context, int iTheme) {
        try {
            String strClassName = context.getClass().getSimpleName();
            AppUtils.prefs.edit().putInt("T." + strClassName, iTheme).commit();
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Same key format as saveThemePreference, but the class name is given explicitly rather than
     * taken from a context.
     */
    public static void saveThemeForClass(String className, int iTheme) {
        prefs.edit().putInt("T." + className, iTheme).commit();
    }

    /**
     * True when the system property named here has a non-empty value. A null result from a failed
     * lookup also counts as empty.
     */
    public static boolean isMiuiDevice() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * Runs the getprop shell command and returns only the first line of its output. An IOException
     * from starting or reading the process gives null. A close failure in the finally block is
     * reported, and the line already read is still returned.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    ErrorReporter.reportError(e);
                }
            }
        }
        return line;
    }

    /**
     * Reads every activity declared in the package and removes the package name from each class
     * name. Example: "com.syvero.reader.cDisplayText" becomes ".cDisplayText", and "T" plus that
     * gives "T.cDisplayText", the same key getThemeStyle uses. For classes in subpackages, the key
     * keeps the subpackage part of the name.
     */
    public static void saveThemeForAllActivities(Context context, int themeId) {
        try {
            String strIntentName = "android.intent.action.MAIN";
            Intent i = new Intent(strIntentName);
            i.addCategory("android.intent.category.LAUNCHER");
            String strPackageName = context.getPackageName();
            PackageInfo pack = context.getPackageManager().getPackageInfo(strPackageName, PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activities = pack.activities;
            for (int i1 = 0; i1 < activities.length; i1++) {
                String strClassName = activities[i1].name;
                strClassName = strClassName.replace(context.getPackageName(), "");
                AppUtils.prefs.edit().putInt("T" + strClassName, themeId).commit();
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Reads attribute iResId from the style resource iResType, not from the context's current
     * theme. Returns the referenced resource id, or 0 when the attribute is absent or a lookup
     * fails.
     */
    public static int getThemeResourceId(Context context, int iResType, int iResId) {
        TypedArray ta;
        int drawableResourceId = 0;
        try {
            String strPackageName = context.getPackageName();
            PackageInfo pack = context.getPackageManager().getPackageInfo(strPackageName, PackageManager.GET_META_DATA);
            ta = context.getTheme().obtainStyledAttributes(iResType, new int[]{iResId});

            if (ta != null)
                drawableResourceId = ta.getResourceId(0, 0);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        return drawableResourceId;
    }

    /**
     * Reads a color attribute from the given style resource and recycles the TypedArray. Returns 0
     * when the attribute is missing or the lookup fails.
     */
    public static int getThemeColor(Context context, int iStyle, int iResource) {
        int drawableResourceId = 0;
        try {
            TypedArray ta = context.getTheme().obtainStyledAttributes(iStyle, new int[]{iResource});
            if (ta != null) {
                drawableResourceId = ta.getColor(0, 0);
                ta.recycle();
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        return drawableResourceId;
    }

    /**
     * The style comes from getThemeStyle, i.e. the theme saved for this activity class, which can
     * differ from the theme the context is currently using. Returns null when the attribute holds
     * no drawable or a lookup fails.
     */
    public static Drawable getThemeDrawable(Context context, int iResource) {
        TypedArray ta;
        Drawable drawableResource = null;
        try {
            String strPackageName = context.getPackageName();
            PackageInfo pack = context.getPackageManager().getPackageInfo(strPackageName, PackageManager.GET_META_DATA);
            int iStyle = getThemeStyle(context);
            ta = context.getTheme().obtainStyledAttributes(iStyle, new int[]{iResource});
            if (ta != null)
                drawableResource = ta.getDrawable(0);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        return drawableResource;
    }

    /**
     * getDrawingRect gives the visible area in scroll coordinates, and getY is relative to the
     * view's parent. The comparison is therefore meaningful only when that parent is the scroll
     * view's content. Both bounds are strict, so the view must lie fully inside. Example: visible
     * 0..1000 and a view at y 200 with height 300 (200..500) gives true; the same view at y 0
     * gives false.
     */
    public static boolean isViewVisibleInScroll(NestedScrollView scrollView, View viewBlocks) {
        // Get scroll bounds
        Rect scrollBounds = new Rect();
        scrollView.getDrawingRect(scrollBounds);

        float top = viewBlocks.getY();
        float bottom = top + viewBlocks.getHeight();

        if (scrollBounds.top < top && scrollBounds.bottom > bottom) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the platform's "alertTitle" and "titleDivider" ids by name, either of which may not
     * exist, so each is null-checked. The views exist only once the dialog is shown, so call this
     * after show(), as openTagChooser does.
     */
    static void styleDialogTitle(AlertDialog dialog) {
        int dividerId = resources.getIdentifier("titleDivider", "id", "android");
        TextView titleTextView = (TextView) dialog.findViewById(resources.getIdentifier("alertTitle", "id", "android"));
        if (titleTextView != null)
            titleTextView.setTextColor(resources.getColor(R.color.titlebar_dark_bak2));

        View titleDivider = dialog.findViewById(dividerId);
        if (titleDivider != null)
            titleDivider.setBackgroundColor(resources.getColor(R.color.titlebar_dark_bak2));
    }

    /**
     * The device id is always built from appContext, whatever context is passed in. A null context
     * falls back to the Application. Only NameNotFoundException is caught, so other failures reach
     * the caller.
     */
    public static void initAccountAndVersion(Context context) {
        try {
            if (context == null)
                context = app.getApplicationContext();
            deviceId = new DeviceIdProvider(appContext).getDeviceId().toString();
            appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Without GET_ACCOUNTS, starts the permission flow with request code 300 and returns null, not
     * an empty list, so callers must handle both. With the permission, returns the distinct
     * account names that match the email pattern.
     */
    public static ArrayList<String> getAccountEmails(Context context) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+
        ArrayList<String> knownEmails = new ArrayList<String>();
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                checkPermission(context, Manifest.permission.GET_ACCOUNTS, 300, resources.getString(R.string.txt_perm_accounts_rationale));
                return null;
            }
            Account[] accounts = AccountManager.get(context).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    String possibleEmail = account.name;
                    if (knownEmails.contains(possibleEmail) == false) {
                        knownEmails.add(possibleEmail);
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            ErrorReporter.reportError(e);
        }
        return knownEmails;
    }

    /**
     * Returns true when no update is needed. An update is needed for Russian or English texts-type
     * databases below version 17, or for Russian "vaishnavas" below version 6. Example: English
     * texts at version 16 shows the dialog and returns false, while version 17 returns true. The
     * false comes back at once; it does not wait for the user's choice, and "update now" opens the
     * file details screen.
     */
    public static boolean checkDatabaseUpdate(Context context, final GitaDatabase database) {
        boolean needsUpdate = database.isTextsType() && database.getDbVersion() < 17
                && (database.language.equals("rus") || database.language.equals("eng"));
        if (database.textsType.equals("vaishnavas") && database.language.equals("rus") && database.getDbVersion() < 6)
            needsUpdate = true;
        if (!needsUpdate)
            return true;

        AppUtils.showConfirmDialog(context, AppUtils.resources.getString(R.string.title_update), AppUtils.resources.getString(R.string.msg_texts_latest_version_missing), context.getString(R.string.btn_remind_later),
                context.getString(R.string.btn_update_now), new Runnable() {
                    @Override
                    public void run() {
                        openFileDetails(context, database.textsType, database.language);
                    }
                });
        return false;
    }

    /**
     * Uses Russian help when the device language's ISO3 code is "rus" and English otherwise. If
     * the help text is not listed, the directory is rescanned on the calling thread and the lookup
     * retried. A still-missing text raises the localized error, which the catch shows in a dialog.
     */
    public static void openWelcomeHelp(Context context) {
        try {
            String dbLanguage = "rus";
            String lang = Locale.getDefault().getISO3Language();
            if (!lang.equals("rus"))
                dbLanguage = "eng";
            String textsType = "help";

            GitaDatabase mData = libraryManager.findText(textsType, dbLanguage);
            if (mData == null) {
                // load files table from disk
                libraryManager.scanDirectory(libraryManager.getDirPath(), false);
                mData = libraryManager.findText(textsType, dbLanguage);
            }

            if (mData == null)
                throw new Exception(context.getString(R.string.error_failed_open_welcome));

            long numId = mData.findNumsId("2", "1", "0", "1", "");
            Intent displayTextAct = new Intent(context, aDisplayTextAct.class);
            displayTextAct.putExtra(PrefKeys.rowId, numId);
            displayTextAct.putExtra(PrefKeys.language, dbLanguage);
            displayTextAct.putExtra(PrefKeys.dbTypePref, textsType);
            // The loading dialog is shown before the activity starts so it is visible while the
            // display screen opens. It is held in loadingDialog for later dismissal.
            AppUtils.showLoadingDialog(context);
            context.startActivity(displayTextAct);
        } catch (Exception e) {
            AppUtils.showMessageWithAction(context, context.getString(R.string.title_error), e.getMessage(), null);
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Below API 23, permissions are granted at install time, so this returns true. Otherwise it
     * returns true only when already granted. It returns false after showing the rationale dialog
     * or requesting directly, and the answer arrives in the activity's onRequestPermissionsResult
     * with requestCode. The context must be an Activity.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkPermission(Context context, String permission, int requestCode, String message) {
        if (Build.VERSION.SDK_INT < 23)
            return true;
        boolean permissionGranted = false;
        int storagePermission = ContextCompat.checkSelfPermission(context, permission);
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                String permissionTitle = resources.getString(R.string.txt_perm_request_title);
                showPermissionDialog(context, permissionTitle, message, permission, requestCode);
            } else {
                requestPermission(context, permission, requestCode);
            }
        } else {
            permissionGranted = true;
        }
        return permissionGranted;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermission(Context context, String permission, int requestCode) {
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{permission},
                requestCode);
    }

    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the weekdays array must list seven
     * names starting with Sunday. Example: a Monday gives 2, which reads index 1.
     */
    public static String getWeekdayName(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int day = cal.get(Calendar.DAY_OF_WEEK);
        return String.valueOf(resources.getStringArray(R.array.weekdays)[day - 1]);
    }

    /**
     * bookNum -1 means searching the whole text type. A non-empty searchScope hides the scope
     * options and makes the search jump to the first match instead of opening the results list.
     */
    public static void showSearchDialog(final Context context, final int bookNum, final int songNum,
                                        final int verseNum, final String searchScope, final int levels,
                                        final String textsType, final String language,
                                        final boolean clearTop, final boolean closeActivity) {
        // Replaces the shared appContext with this activity context. From then on every helper
        // that uses appContext (getCachePath, isNetworkAvailable, getStringResourceByName and
        // others) uses this activity until something reassigns it.
        appContext = context;
        Activity parentActivity = (Activity) context;
        searchBookId = bookNum;
        searchChapterId = songNum;
        searchVerseId = verseNum;
        AppUtils.searchScope = searchScope;
        searchType = levels;

        // If feature 6745624 is not available, the method returns before any dialog is built.
        if (!licenseChecker.checkFeature(6745624, context, true))
            return;

        try {

            LayoutInflater inflater = parentActivity.getLayoutInflater();
            final View view = inflater.inflate(R.layout.search_dlg, null);
            if (!AppUtils.searchScope.equals("")) {
                LinearLayout schLayout = (LinearLayout) view.findViewById(R.id.search_scope_parameters);
                if (schLayout != null)
                    schLayout.setVisibility(View.GONE);
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setView(view);
            searchDialog = dialog.create();
            // The dialog resizes for the soft keyboard and is pinned to the top. Its y offset in
            // pixels is 100, or 5 below the bottom of the header layout when searching a whole
            // type and that header exists.
            searchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            WindowManager.LayoutParams wmlp = searchDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP;
            int yPosition = 100;
            if (bookNum == -1) {
                ConstraintLayout header = (ConstraintLayout) parentActivity.findViewById(R.id.header_layout);
                yPosition = header == null ? 100 : header.getBottom() + 5;
            }
            wmlp.y = yPosition;   //y position
            // The dialog is shown before its buttons are wired. The rest of the method finds views
            // inside the inflated layout and attaches listeners to them.
            searchDialog.show();

            final ImageButton close_search = (ImageButton) view.findViewById(R.id.btn_close);
            close_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchDialog.dismiss();
                    if (closeActivity)
                        ((Activity) context).finish();
                }
            });
            clearButton = (ImageButton) view.findViewById(R.id.btn_clear);
            exactPhraseBox = (CheckBox) view.findViewById(R.id.cb_exact_phrase);
            searchInGroup = (RadioGroup) view.findViewById(R.id.search_in);
            sortByGroup = (RadioGroup) view.findViewById(R.id.search_sort_by);
            searchButton = (ImageButton) view.findViewById(R.id.btn_search);
            TextView dlgTitle = (TextView) view.findViewById(R.id.title);
            String defTitle = AppUtils.resources.getString(R.string.search_dlg_title);

            // Whole-type searches append the texts type to the title. Otherwise the book's
            // abbreviation is formatted with the position. Example: levels 3, abbreviation "AB",
            // song 1, verse 2, empty scope gives "AB 2", since the song is shown only for level 4.
            if (bookNum == -1)
                defTitle = defTitle + " " + textsType;
            else {
                GitaDatabase mData = libraryManager.findText(textsType, language);
                if (mData == null)
                    return;
                String dbAbbrev = mData.getBookField(String.valueOf(bookNum), GitaDatabase.webAbbrevColumn);
                defTitle += " " + formatVerseLabel(dbAbbrev, String.valueOf(songNum), String.valueOf(verseNum), AppUtils.searchScope, levels);
            }
            dlgTitle.setText(defTitle);
            if (sortByGroup != null) {
                // Restores the last radio choices from prefs keys "SortResultsBy" and "SearchIn",
                // falling back to the default buttons. The search click handler saves the choices
                // under PrefKeys.searchIn and PrefKeys.sortResultsBy.
                int checkedSortId = AppUtils.prefs.getInt("SortResultsBy", R.id.sort_default);
                sortByGroup.check(checkedSortId);
            }

            if (searchInGroup != null) {
                int searchInId = AppUtils.prefs.getInt("SearchIn", R.id.radio_search_everywhere);
                searchInGroup.check(searchInId);
            }

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String queryWord = searchWordView.getText().toString();
                        // Exact phrase wraps the query in double quotes. addSearchHistory later
                        // removes them before storing.
                        if (exactPhraseBox.isChecked())
                            queryWord = "\"" + queryWord + "\"";

                        if (!queryWord.equals("")) {
                            searchDialog.dismiss();
                            // The unscoped path opens the results list. Each -1 position becomes
                            // an empty extra, and levels is passed only when a book is given. The
                            // selected radio ids are saved, and the feature is checked again
                            // before the activity starts and the query is added to history.
                            if (AppUtils.searchScope.equals("")) {
                                Intent searchIntent = new Intent(appContext, aSearchResultsActivity.class);
                                searchIntent.putExtra(PrefKeys.bookId, AppUtils.searchBookId == -1 ? "" : String.valueOf(AppUtils.searchBookId));
                                searchIntent.putExtra(PrefKeys.song, AppUtils.searchChapterId == -1 ? "" : String.valueOf(AppUtils.searchChapterId));
                                searchIntent.putExtra(PrefKeys.chapter, AppUtils.searchVerseId == -1 ? "" : String.valueOf(AppUtils.searchVerseId));
                                if (AppUtils.searchBookId != -1)
                                    searchIntent.putExtra(PrefKeys.levels, AppUtils.searchType);

                                searchIntent.putExtra(PrefKeys.queryWord, queryWord);
                                searchIntent.putExtra(PrefKeys.dbType, textsType);
                                searchIntent.putExtra(PrefKeys.dbLangPref, language);

                                int searchInId = searchInGroup.getCheckedRadioButtonId();
                                searchIntent.putExtra(PrefKeys.searchIn, searchInId);
                                AppUtils.prefs.edit().putInt(PrefKeys.searchIn, searchInId).commit();

                                int sortById = sortByGroup.getCheckedRadioButtonId();
                                searchIntent.putExtra(PrefKeys.sortResultsBy, sortById);
                                AppUtils.prefs.edit().putInt(PrefKeys.sortResultsBy, sortById).commit();

                                if (licenseChecker.checkFeature(6745624, appContext, true)) {
                                    AppUtils.addSearchHistory(queryWord);
                                    if (clearTop)
                                        searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    appContext.startActivity(searchIntent);
                                    if (closeActivity)
                                        ((Activity) context).finish();
                                }
                            } else {
                                // get content to display
                                GitaDatabase mData = AppUtils.libraryManager.findText(textsType, language);
                                if (mData == null)
                                    return;

                                // The scoped path searches the "textindex" table within the saved
                                // book, chapter, verse and scope, then opens only the first match.
                                Cursor c = mData.searchTexts(queryWord, "textindex", String.valueOf(AppUtils.searchBookId), String.valueOf(AppUtils.searchChapterId),
                                        String.valueOf(AppUtils.searchVerseId), AppUtils.searchScope, AppUtils.searchType);
                                // if result found text
                                if (c.moveToFirst()) {
                                    try {
                                        long rowId = c.getInt(c.getColumnIndex(GitaDatabase.textIndexRowId));
                                        // The offsets are read from the column six places after
                                        // the row id column, so this depends on the column order
                                        // of the cursor searchTexts returns. Example: a row id at
                                        // index 0 means offsets at index 6.
                                        String offsets = c.getString(c.getColumnIndex(GitaDatabase.textIndexRowId) + 6);
                                        Intent displayTextAct = new Intent(AppUtils.appContext, getDisplayActivityClass());
                                        displayTextAct.putExtra(PrefKeys.language, language);
                                        displayTextAct.putExtra(PrefKeys.dbTypePref, textsType);
                                        displayTextAct.putExtra(PrefKeys.rowId, rowId);
                                        displayTextAct.putExtra(PrefKeys.searchQuery, queryWord);
                                        displayTextAct.putExtra(PrefKeys.searchOffsets, offsets);
                                        AppUtils.addSearchHistory(queryWord);

                                        showLoadingDialog(appContext);

                                        displayTextAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        appContext.startActivity(displayTextAct);
                                    } catch (Exception e) {
                                        Toast.makeText(appContext, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    String msgTemplate = AppUtils.resources.getString(R.string.txt_search_not_found);
                                    Toast.makeText(appContext, String.format(msgTemplate, queryWord), Toast.LENGTH_LONG).show();
                                }
                                // The cursor is closed whether or not a match was found.
                                // closeActivity then finishes the calling activity as well.
                                c.close();
                                if (closeActivity)
                                    ((Activity) context).finish();
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(appContext, "Error13: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        ErrorReporter.reportError(e);
                    }
                }
            });

            TextView searchVariants = (TextView) view.findViewById(R.id.search_variants);
            searchVariants.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Adds "*" to the query and moves the cursor to the end, turning the word into
                    // a prefix search.
                    String queryWord = searchWordView.getText().toString();
                    queryWord += "*";
                    searchWordView.setText(queryWord);
                    searchWordView.setSelection(queryWord.length());
                }
            });
            // searchWordView is assigned here, after the search listener was attached. This works
            // because that listener reads the field only when clicked. The gt.ttf typeface is
            // applied only for Russian, and a missing asset throws into the outer catch.
            searchWordView = (AutoCompleteTextView) view.findViewById(R.id.search_word);
            Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "gt.ttf");
            if (searchWordView != null)
                if (language.equals("rus"))
                    searchWordView.setTypeface(myTypeface, Typeface.NORMAL);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchWordView.setText("");
                }
            });

            searchWordView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clear button is shown only while the box has text.
                    if (s.length() > 0)
                        clearButton.setVisibility(View.VISIBLE);
                    else
                        clearButton.setVisibility(View.GONE);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            searchWordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Pressing the keyboard's Done action runs the same code as tapping the search
                    // button.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        searchButton.performClick();
                        return true;
                    }
                    return false;
                }
            });

            String searchLastUsed = AppUtils.prefs.getString("GBSearchHistoryLAST_Used", "");
            // The TextWatcher is already attached, so pre-filling the last used word also shows
            // the clear button when the word is non-empty.
            searchWordView.setText(searchLastUsed);

            // Splitting an empty history yields one empty string, so the dropdown then has a
            // single blank entry.
            List<String> sarrHistory = Arrays.asList(getSearchHistory().split("@@@"));
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, sarrHistory);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            // AutoCompleteTextView treats thresholds of 0 or below as 1.
            searchWordView.setThreshold(0); //will start working from first character
            searchWordView.setAdapter(arrayAdapter);
            // Each touch opens the history dropdown. Returning false lets the normal touch
            // handling run too, such as placing the cursor and raising the keyboard.
            searchWordView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    searchWordView.showDropDown();
                    searchWordView.requestFocus();
                    searchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    return false;
                }
            });
        } catch (Exception e) {
            Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Converts density-independent pixels to pixels, e.g. 50dp at density 3.0 gives 150 px.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    /**
     * The cursor must already be on the chosen row. The int tag id is widened to long because the
     * tag list reads it as a long extra.
     */
    private static void openTaggedItems(Context context, Cursor cursor) {
        int tagId = cursor.getInt(cursor.getColumnIndex(UserDataHelper.tagIdColumn));
        String tagName = cursor.getString(cursor.getColumnIndex(UserDataHelper.tagNameColumn));
        Intent tagIntent = new Intent(context, TaggedItemList.class);
        tagIntent.putExtra(PrefKeys.tagId, (long) tagId);
        tagIntent.putExtra(PrefKeys.tagName, tagName);
        context.startActivity(tagIntent);
    }

    /**
     * Does nothing when the new design is off. Uses the older layout below API 24, dismisses any
     * previous dialog so only one is held, and gives the window a transparent background. Back can
     * cancel the dialog.
     */
    public static void showLoadingDialog(Context context) {
        // show loading dialog
        if (!AppUtils.isNewDesignEnabled())
            return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        int dialogLayout = R.layout.loading_dialog;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            dialogLayout = R.layout.loading_dialog_old;
        builder.setView(dialogLayout);
        AppUtils.dismissLoadingDialog();
        AppUtils.loadingDialog = builder.create();
        AppUtils.loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        AppUtils.loadingDialog.show();
    }

    /**
     * With no tags, the cursor is closed. With exactly one tag, that tag's list opens directly.
     * With several, a chooser lists the tag names from the cursor, and each click moves the cursor
     * to the chosen row before opening it. Rows get the 50dp height through dialogShowListener.
     */
    public static void openTagChooser(Context context, long noteId) {
        try {
            // 1. create tag list in dialog
            Cursor cursor = bookmarkStore.queryTagsForNote(noteId, false);
            if (!cursor.moveToFirst())
                cursor.close();
            else {
                if (cursor.getCount() == 1)
                    openTaggedItems(context, cursor);
                else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            new ContextThemeWrapper(context, R.style.AlertDialogTheme));
                    alertDialogBuilder.setTitle(context.getResources().getString(R.string.title_choose_tag));
                    alertDialogBuilder.setCursor(cursor, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cursor.moveToPosition(which);
                                    try {
                                        openTaggedItems(context, cursor);
                                    } catch (Exception e) {
                                        ErrorReporter.reportError(e);
                                    }
                                }

                            },
                            UserDataHelper.tagNameColumn);

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.setOnShowListener(AppUtils.dialogShowListener);
                    alertDialog.show();
                    styleDialogTitle(alertDialog);
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * null, "" and "-1" each count as absent. Examples: ("AB","1","2","3",4) gives "AB 1.2.3";
     * ("AB","1","2","3",3) gives "AB 2.3" because the song is used only at level 4;
     * ("AB","","","5",2) gives "AB 5". At level 4 with no song, the chapter follows with a dot,
     * e.g. "AB.2".
     */
    public static String formatVerseLabel(String abbrev, String songNum, String chapterNum, String searchScope, int iType) {
        String tmp = abbrev;
        if (iType > 2) {
            if (iType == 4)
                if (songNum != null && !songNum.equals("") && !songNum.equals("-1"))
                    tmp += " " + songNum;
            if (chapterNum != null && !chapterNum.equals("") && !chapterNum.equals("-1"))
                tmp += (iType == 4 ? "." : " ") + chapterNum;
        }
        if (searchScope != null && !searchScope.equals("") && !searchScope.equals("-1"))
            tmp += (iType <= 2 ? " " : ".") + searchScope;
        return tmp;
    }

    /**
     * Only NumberFormatException and Resources.NotFoundException are swallowed, silently. Other
     * failures reach the caller.
     */
    public static void openBookById(Context context, String bookId, String songNum, String dbType, String dbLanguage) {
        try {
            GitaDatabase mData = getDatabaseOrPrompt(context, dbType, dbLanguage);
            if (mData == null)
                return;

            // book.position serves as the number of levels. Level-4 books also need a song number
            // whose chapter exists, or the not-found message is shown. The screen opens in a
            // cleared new task.
            BookRepository bookContent = new BookRepository(mData);
            BookEntry book = bookContent.getBook(Integer.valueOf(bookId));
            if (book == null) {
                showMessageWithAction(context, context.getString(R.string.title_error), context.getString(R.string.msg_book_notfound), null);
                return;
            }
            if (book.position == 4 && StringUtils.isNullOrEmpty(songNum)) {
                showMessageWithAction(context, context.getString(R.string.title_error), context.getString(R.string.msg_book_notfound), null);
                return;
            }
            if (book.position == 4 && bookContent.getChapter(bookId, songNum) == null) {
                showMessageWithAction(context, context.getString(R.string.title_error), context.getString(R.string.msg_book_notfound), null);
                return;
            }
            Intent bookDetailsAct = new Intent(context, aDisplayBookActivity.class);
            bookDetailsAct.putExtra(PrefKeys.bookId, bookId);
            if (book.position == 4)
                bookDetailsAct.putExtra(PrefKeys.songId, songNum);
            bookDetailsAct.putExtra(PrefKeys.levels, book.position);
            bookDetailsAct.putExtra(PrefKeys.language, mData.language);
            bookDetailsAct.putExtra(PrefKeys.dbTypePref, mData.textsType);
            bookDetailsAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            bookDetailsAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(bookDetailsAct);
        } catch (Resources.NotFoundException | NumberFormatException e) {

        }
    }

    /**
     * Runs the same checks as openBookById. The book id passed on comes from the loaded BookEntry,
     * not from the input string. The title and intro extras are left empty for the chapter screen
     * to fill.
     */
    public static void openBookChapter(Context context, String bookId, String songNum, String chapterNum, String dbType, String dbLang) {
        try {
            GitaDatabase mData = getDatabaseOrPrompt(context, dbType, dbLang);
            if (mData == null)
                return;

            BookRepository bookContent = new BookRepository(mData);
            BookEntry book = bookContent.getBook(Integer.valueOf(bookId));
            if (book == null) {
                showMessageWithAction(context, context.getString(R.string.title_error), context.getString(R.string.msg_book_notfound), null);
                return;
            }
            if (book.position == 4 && StringUtils.isNullOrEmpty(songNum)) {
                showMessageWithAction(context, context.getString(R.string.title_error), context.getString(R.string.msg_book_notfound), null);
                return;
            }
            if (book.position == 4 && bookContent.getChapter(bookId, songNum) == null) {
                showMessageWithAction(context, context.getString(R.string.title_error), context.getString(R.string.msg_book_notfound), null);
                return;
            }

            Intent chapterDetailsAct = new Intent(context, cDisplayChapter.class);
            AppUtils.showLoadingDialog(context);
            chapterDetailsAct.putExtra(PrefKeys.bookId, String.valueOf(book.id));
            if (book.position == 4)
                chapterDetailsAct.putExtra(PrefKeys.songId, songNum);
            chapterDetailsAct.putExtra(PrefKeys.chapterNum, chapterNum);
            chapterDetailsAct.putExtra(PrefKeys.chapterTitle, "");
            chapterDetailsAct.putExtra(PrefKeys.chapterIntro, "");
            chapterDetailsAct.putExtra(PrefKeys.levels, book.position);
            chapterDetailsAct.putExtra(PrefKeys.language, dbLang);
            chapterDetailsAct.putExtra(PrefKeys.dbTypePref, dbType);
            chapterDetailsAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            chapterDetailsAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(chapterDetailsAct);
        } catch (Resources.NotFoundException | NumberFormatException e) {

        }
    }

    /**
     * 1,728,000,000 ms is 20 × 86,400,000 ms, i.e. 20 days after the current time, formatted by
     * formatDateTime. The same 20 is passed as the first format argument, so the two values must
     * be changed together.
     */
    public static String getOffWorkMessage() {
        String minsRemainingTxt = formatDateTime(System.currentTimeMillis() + 1728000000L);
        int minsRemaining = Math.round(20f);
        return String.format(resources.getString(R.string.msg_offwork_duration), String.valueOf(minsRemaining), minsRemainingTxt);
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getString(0) throws. That exception is
     * reported and turns into "", which applyDiacritics checks for.
     */
    public static String getStringResourceByName(Context context, String aString) {
        String result = "";
        try {
            String packageName = context.getPackageName();
            int resId = context.getResources().getIdentifier(aString, "string", packageName);
            result = context.getString(resId);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            result = "";
        }
        return result;
    }

    /**
     * Show custom rationale dialog
     */
    public static void showPermissionDialog(Context context, String title, String txtMessage, final String permission, final int requestCode) {
        // OK requests the permission through requestPermission, so the context must be an
        // Activity. Cancel only closes the dialog.
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setMessage(txtMessage);
            alertDialogBuilder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            AppUtils.requestPermission(context, permission, requestCode);
                        }
                    });

            alertDialogBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialogBuilder.show();
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * digitGroups is the power of 1024 below the size. Examples: 1536 gives
     * log10(1536)/log10(1024) ≈ 1.06, so 1, and 1536/1024 = "1.5 KB"; 1048576 gives 2 and "1 MB".
     * Sizes of 0 or below return "0". DecimalFormat uses the default locale's separators.
     */
    public static String formatFileSize(long size) {
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        double dSize = size;
        int digitGroups = (int) (Math.log10(dSize) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(dSize / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * The action runs only when OK is tapped. Closing the dialog with back skips it.
     */
    public static void showMessageWithAction(Context context, final String title, final String msg, final Runnable action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.btn_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (action != null)
                    action.run();
            }
        });
        builder.show();
    }

    /**
     * The negative button only dismisses the dialog. The positive button runs the action when one
     * is given. The two labels are passed negative first, then positive.
     */
    public static void showConfirmDialog(Context context, final String title, final String msg,
                                         String negativeBtn, String positiveBtn, final Runnable action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (action != null)
                    action.run();
            }
        });
        builder.show();
    }

    public static void showMessageDialog(Context context, final String title, final String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.btn_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Maps item types 1 to 7 to their icons. Every other value gets the default app icon.
     */
    public static int getIconForType(int aType) {
        switch (aType) {
            case 3:
                return R.drawable.cab_comment;
            case 4:
                return R.drawable.cab_highl;
            case 5:
                return R.drawable.ic_my_question;
            case 6:
                return R.drawable.ic_my_note;
            case 7:
                return R.drawable.ic_menu_sanskrit2;
            case 1:
                return R.drawable.star_icon;
            case 2:
                return R.drawable.qmark;

            default:
                return R.drawable.gitabase;
        }
    }

    /**
     * Stores the email encrypted and Base64-encoded before updating the in-memory account, the
     * license product id and OneSignal. If licenseChecker is null, the preference and accountEmail
     * are already written when the call fails, and OneSignal is left unchanged.
     */
    public static void saveAccount(String email) {
        try {
            String encodedEmail = Base64Encoder.encode(LicenseChecker.cipher.encrypt(email));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(accountPrefKey, encodedEmail);
            editor.commit();
            accountEmail = email;
            licenseChecker.setProductId(email);
            OneSignal.setEmail(accountEmail);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * A stored account other than "-" or "" wins. Otherwise, with GET_ACCOUNTS granted, the first
     * account name matching the email pattern is used, and "-" is used if none matches. Without
     * the permission, accountEmail keeps whatever loadStoredAccount returned.
     */
    public static void loadAccount(Context context) {
        try {
            AppUtils.accountEmail = AppUtils.loadStoredAccount();
            if (!AppUtils.accountEmail.equals("-") && !AppUtils.accountEmail.equals(""))
                return;
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                Account[] accounts = AccountManager.get(context).getAccounts();
                Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+
                for (Account account : accounts) {
                    if (emailPattern.matcher(account.name).matches()) {
                        AppUtils.accountEmail = account.name;
                        return;
                    }
                }
                AppUtils.accountEmail = "-";
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * The "-" default means nothing is stored, in which case the current accountEmail is returned
     * unchanged. The same happens when decoding fails. The decoded bytes become a String in the
     * platform default charset.
     */
    public static String loadStoredAccount() {
        String encodedEmail = AppUtils.prefs.getString(AppUtils.accountPrefKey, "-");
        if (!encodedEmail.equals("-")) {
            try {
                byte[] decodedValue = new Base64Encoder().decode(encodedEmail);
                return new String(decodedValue);
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            }
        }
        return AppUtils.accountEmail;
    }

    /**
     * The titles array "achar_<type>" and the "achar_img" array are parallel. The image at the
     * book id's index is returned. An unknown id, or a missing titles array, gives index -1 and
     * "header_other.png".
     */
    public static String getHeaderImage(String bookId, String type) {
        String[] arrTitles = AppUtils.getStringArrayResource("achar_" + type);
        String[] arrImages = AppUtils.getStringArrayResource("achar_img");
        int index = indexOfString(arrTitles, bookId);
        return index == -1 ? "header_other.png" : arrImages[index];
    }

    /**
     * Returns the first index whose entry equals aStr. A null array or null aStr throws inside the
     * try and yields -1.
     */
    public static int indexOfString(String[] array, String aStr) {
        try {
            for (int i1 = 0; i1 < array.length; i1++)
                if (aStr.equals(array[i1]))
                    return i1;
        } catch (Exception e) {
        }
        return -1;
    }

    public static void applyTheme(Context context, int requestedTheme) {
        context.getClass().getSimpleName();
        context.setTheme(requestedTheme);
        AppUtils.saveThemePreference(context, requestedTheme);
    }

    /**
     * If feature 6745637 is unavailable, the method returns after checkFeature, which is passed
     * the activity and true. Otherwise it flips the saved flag, sets the opposite style, and
     * recreates the activity so the new theme takes effect. Any exception is swallowed without
     * reporting.
     */
    public static void toggleDayNight(Activity activity, FirebaseAnalytics mFirebaseAnalytics) {
        try {
            if (!licenseChecker.checkFeature(6745637, activity, true))
                return;
            boolean isThemeEnabled = AppUtils.isTheme2Enabled();
            AppUtils.setThemeEnabled(!isThemeEnabled);
            activity.setTheme(isThemeEnabled ? R.style.GB_O : R.style.GB_N);
            activity.recreate();
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent(PrefKeys.nightDayMode, null);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Reads the theme saved for this activity class. While the night style GB_N is saved, the item
     * offers day mode with the sun icon; otherwise it offers night mode.
     */
    public static void updateThemeMenuItem(Context context, MenuItem nightModeMenu) {
        int iTheme = AppUtils.getThemeStyle(context);
        boolean themeRequested = (iTheme == R.style.GB_N);
        nightModeMenu.setIcon(themeRequested ? R.drawable.ic_sun : R.drawable.ic_menu_night);
        nightModeMenu.setTitle(resources.getString(themeRequested ? R.string.tmenu_daymode : R.string.tmenu_nightmode));
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network. The resulting exception
     * is reported and gives false.
     */
    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            return false;
        }
    }

    /**
     * Uses the default locale and time zone, with the full month name.
     */
    public static String formatDateTime(long start) {
        SimpleDateFormat simpleDateTimeFormat = new SimpleDateFormat("dd MMMM yyyy HH:mm");
        return simpleDateTimeFormat.format(new Date(start));
    }

    static String talkPackage = "com.example.talk";

    /**
     * Shows the line number of the exception's top stack frame plus its message, after reporting
     * it.
     */
    public static void showErrorDialog(final Context context, String aTitle, Exception e) {
        ErrorReporter.reportError(e);
        String errMsg = "Line: " + e.getStackTrace()[0].getLineNumber() + "\n\nMsg:" + e.getMessage();
        showMessageWithAction(context, "Error " + aTitle, errMsg, null);
    }

    /**
     * Returns null for an unknown name (resId 0) or a missing resource instead of throwing.
     */
    public static String[] getStringArrayResource(String name) {
        try {
            String packageName = appContext.getPackageName();
            int resId = resources.getIdentifier(name, "array", packageName);
            return resId == 0 ? null : resources.getStringArray(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    static GitaDatabase findDatabase(String textsType, String language) {
        return libraryManager.findText(textsType, language);
    }

    /**
     * Examples with abbreviation "AB", song "1", verse "2", num "5": levels 2 or below gives "AB
     * <chapter word> 5", level 4 gives "AB 1.2.5", and level 3 gives "AB 2.5". Any failure is
     * reported and gives "".
     */
    public static String formatChapterTitle(String bookAbbrev, String songNum, String verse, String num, int levels) {
        String chapterTitle = "";
        try {
            chapterTitle = bookAbbrev;
            if (levels <= 2)
                chapterTitle += " " + resources.getString(R.string.txt_chapter) + " " + num;
            else {
                if (levels == 4)
                    chapterTitle += " " + songNum + "." + verse + "." + num;
                else
                    chapterTitle += " " + verse + "." + num;
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            chapterTitle = "";
        }
        return chapterTitle;
    }

    /**
     * The array name is "prabhupada_verses_" plus the lowercased book, with the song appended
     * above level 3. Example: book "AB", song "1", levels 4 reads "prabhupada_verses_ab1". The
     * entry at verseNum is split on commas. A missing array or a bad index returns null.
     */
    public static String[] getVerseParts(Context context, String book, String songNum, String verseNum, int levels) {
        try {

            String book2 = book.toLowerCase();
            if (levels > 3)
                book2 += songNum;
            String[] chapterArray = AppUtils.getStringArrayResource("prabhupada_verses_" + book2);
            String verseTitle = chapterArray[Integer.valueOf(verseNum)];
            return verseTitle.split(",");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses only the first bookmark row, and returns silently when there is none. A non-zero text
     * id opens the display activity at the saved scroll position. Otherwise the chapter screen is
     * opened from the four comma-separated values book, song, chapter and levels.
     */
    public static void openBookmark(Context context,
                                    int bookId,
                                    int songNum,
                                    String textsType,
                                    String language,
                                    FirebaseAnalytics mFirebaseAnalytics,
                                    boolean isVoice) {
        try {
            Cursor cursor = bookmarkStore.queryBookmarks(bookId, songNum, textsType, language);
            if (!cursor.moveToFirst())
                return;
            Intent intent;
            long textId = cursor.getLong(cursor.getColumnIndex(UserDataHelper.bmTextIdColumn));
            if (textId != 0) {
                intent = new Intent(context, getDisplayActivityClass());
                int scroll = cursor.getInt(cursor.getColumnIndex(UserDataHelper.bmScrollColumn));
                intent.putExtra(PrefKeys.rowId, textId);
                intent.putExtra(PrefKeys.scroll, scroll);
                intent.putExtra(PrefKeys.language, language);
                intent.putExtra(PrefKeys.dbTypePref, textsType);
                AppUtils.showLoadingDialog(context);
            } else {
                intent = new Intent(context, cDisplayChapter.class);
                String chapterId = cursor.getString(cursor.getColumnIndex(UserDataHelper.bmChapterIdColumn));
                String scrollString = cursor.getString(cursor.getColumnIndex(UserDataHelper.bmChapterPosColumn));
                if (chapterId == null) {
                    Toast.makeText(context, "Bookmark not defined", Toast.LENGTH_LONG).show();
                    return;
                }
                // Every "null" substring becomes "0" so Integer.valueOf can parse the values, e.g.
                // "12,null,3,4" becomes "12,0,3,4".
                chapterId = chapterId.replace("null", "0");
                String[] values = chapterId.split(",");
                String chapterTitle = "";
                Cursor c = AppUtils.libraryManager.findText(textsType, language).getChapterCursor(Integer.valueOf(values[0]), Integer.valueOf(values[1]),
                        Integer.valueOf(values[2]), Integer.valueOf(values[3]));
                if (c != null) {
                    if (c.moveToFirst())
                        chapterTitle = c.getString(c.getColumnIndex(GitaDatabase.titleColumn));
                    c.close();
                }
                intent.putExtra(PrefKeys.bookId, values[0]);
                intent.putExtra(PrefKeys.songId, values[1]);
                intent.putExtra(PrefKeys.chapterNum, values[2]);
                intent.putExtra(PrefKeys.levels, Integer.valueOf(values[3]));
                intent.putExtra(PrefKeys.chapterTitle, chapterTitle);
                intent.putExtra(PrefKeys.chapterScroll, scrollString);
                intent.putExtra(PrefKeys.language, language);
                intent.putExtra(PrefKeys.dbTypePref, textsType);
            }

            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent(PrefKeys.openBookmark, null);
            }

            // Voice-started opens skip FLAG_ACTIVITY_CLEAR_TOP, so they keep the activities above
            // on the back stack.
            if (!isVoice)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A missing text makes findText return null, and the resulting exception becomes a toast. When
     * the song has no row id (0), the display activity still starts, but without row, scroll,
     * language or type extras and without the loading dialog.
     */
    public static void openChapterByVerse(Context context,
                                          int bookId,
                                          int verseNum,
                                          String textsType,
                                          String language,
                                          FirebaseAnalytics mFirebaseAnalytics, boolean isVoice) {
        try {
            GitaDatabase mData = AppUtils.libraryManager.findText(textsType, language);

            Intent intent = new Intent(context, getDisplayActivityClass());
            long textId = mData.getNumsIdForSong(bookId, verseNum);
            if (textId != 0) {
                intent.putExtra(PrefKeys.rowId, textId);
                intent.putExtra(PrefKeys.scroll, 0);
                intent.putExtra(PrefKeys.language, language);
                intent.putExtra(PrefKeys.dbTypePref, textsType);
                AppUtils.showLoadingDialog(context);
            }
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent(PrefKeys.openBookmark, null);
            }
            if (!isVoice)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends a form-encoded UTF-8 POST with 15-second connect and read timeouts. The body is read
     * only for status 200, and its lines are concatenated without separators. Any failure is
     * reported and returns "" or whatever was read so far. The request blocks, so it must run off
     * the main thread.
     */
    public static String httpPost(String url, HashMap<String, String> dataParams) {
        URL aURL = null;
        BufferedReader readr = null;
        HttpURLConnection connection = null;
        OutputStream outStr = null;
        BufferedWriter writr = null;
        String resultContent = "";
        try {
            aURL = new URL(url);
            connection = (HttpURLConnection) aURL.openConnection();
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            outStr = connection.getOutputStream();
            writr = new BufferedWriter(new OutputStreamWriter(outStr,
                    "UTF-8"));
            writr.write(encodeParams(dataParams));
            writr.flush();
            writr.close();

            outStr.close();
            if (connection.getResponseCode() == 200) {
                readr = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line = null;
                while ((line = readr.readLine()) != null) // Reading response
                    resultContent += line;
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        return resultContent;
    }

    /**
     * Joins the pairs as URL-encoded key=value with "&", in the HashMap's unspecified order.
     * Example: {"a": "x y"} gives "a=x+y". A null key or value makes URLEncoder throw.
     */
    private static String encodeParams(HashMap<String, String> dataParams) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : dataParams.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * The two string resources are colon-separated lists matched by position. Each entry is used
     * as a regular expression and its partner as the replacement, so regex and "$" characters keep
     * their special meaning. Example: "a:b" with "c:d" replaces a with c, then b with d. If either
     * resource is missing, the text is returned unchanged. A failure partway through is reported,
     * and the replacements done so far are kept.
     */
    public static String applyDiacritics(String result, String language) {
        try {
            String strDiakritics = AppUtils.getStringResourceByName(appContext, "sys_diakritics_" + language);
            String strTrimmedDiakritics = AppUtils.getStringResourceByName(appContext, "sys_diakritics_trimmed_" + language);
            if (strDiakritics.equals("") || strTrimmedDiakritics.equals(""))
                return result;
            String strkeys = strDiakritics;
            String[] diakritics = strkeys.split(":");
            String strTrimmedDiakritics2 = strTrimmedDiakritics;
            String[] trimmedDiakritics = strTrimmedDiakritics2.split(":");
            for (int i = 0; i < diakritics.length; i++) {
                result = result.replaceAll(diakritics[i], trimmedDiakritics[i]);
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        return result;
    }

    public static void openChapterFromRef(
            Context context,
            GitaDatabase mData,
            String textsType,
            String[] verseRef,
            int levels) {
        if (mData != null) {
            Cursor c = null;
            // Level 4 passes the first three reference parts. Level 3 passes the first two and
            // leaves the first argument empty. Any other level queries nothing and ends in the
            // not-found toast.
            switch (levels) {
                case 4: {
                    c = mData.getTextCursor(textsType, verseRef[0], verseRef[1], verseRef[2], "", 4);
                }
                break;
                case 3: {
                    c = mData.getTextCursor(textsType, "", verseRef[0], verseRef[1], "", 3);
                }
                break;
            }
            if (c == null) {
                // The retry happens only when no cursor came back, not when the cursor is empty.
                // The part before the first "-" is used, e.g. "10-12" becomes "10".
                if (verseRef[verseRef.length - 1].contains("-")) {
                    // a ranged reference falls back to its first verse
                    String num = verseRef[verseRef.length - 1].split("\\-")[0];
                    switch (levels) {
                        case 4: {
                            c = mData.getTextCursor(textsType, verseRef[0], verseRef[1], num, "", 4);
                        }
                        break;
                        case 3: {
                            c = mData.getTextCursor(textsType, "", verseRef[0], num, "", 3);
                        }
                        break;
                    }
                }
            }
            if (c != null && c.moveToFirst()) {
                Intent intent = new Intent(context, getDisplayActivityClass());
                long rowId = c.getInt(c.getColumnIndex(GitaDatabase.numsRowId));
                intent.putExtra(PrefKeys.rowId, rowId);
                intent.putExtra(PrefKeys.language, mData.language);
                intent.putExtra(PrefKeys.dbTypePref, mData.textsType);

                try {
                    // A failure to start the activity is ignored without any message.
                    context.startActivity(intent);
                } catch (Exception e) {

                }
            } else {
                Toast.makeText(context, R.string.text_not_found, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies every file in the "help" asset folder into destPath2 under the same name, overwriting
     * existing files. A file that cannot be opened or written is skipped silently. If the folder
     * cannot be listed, nothing is copied.
     */
    public static void copyHelpAssets(Context context, String destPath2) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("help");
        } catch (IOException e) {
        }
        if (files != null) for (String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open("help/" + filename);
                File outFile = new File(destPath2, filename);
                out = new FileOutputStream(outFile);
                copyStream(in, out);
            } catch (IOException e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // NOOP
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // NOOP
                    }
                }
            }
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1. Closing the streams is left to the caller.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static String getDrawableMdpiFolder() {
        return "drawable-mdpi";
    }
}
