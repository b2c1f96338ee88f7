package com.syvero.reader.compare;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

/**
 * Sends caught errors to the log and, once activated, to Yandex AppMetrica.
 */
public class ErrorReporter {

    private static final String TAG = "GitabaseReader";
    /** name of the string resource that holds the AppMetrica API key */
    public static final String METRICA_KEY_RESOURCE = "metrica_api_key";

    private static boolean metricaActive = false;

    /** Activates AppMetrica with the API key of the app and sets the user profile to the account. */
    public static void initMetrica(String userId, Application app) {
        try {
            String apiKey = getApiKey(app);
            if (apiKey == null || apiKey.isEmpty()) {
                Log.i(TAG, "AppMetrica API key not set, errors go to the log only");
                return;
            }
            YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(apiKey).build();
            YandexMetrica.activate(app.getApplicationContext(), config);
            YandexMetrica.enableActivityAutoTracking(app);
            metricaActive = true;
            if (userId != null && !userId.isEmpty() && !userId.equals("-"))
                YandexMetrica.setUserProfileID(userId);
        } catch (Throwable t) {
            metricaActive = false;
            Log.e(TAG, "AppMetrica activation failed", t);
        }
    }

    private static String getApiKey(Context context) {
        int id = context.getResources().getIdentifier(METRICA_KEY_RESOURCE, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public static void reportError(Throwable error) {
        if (error == null)
            return;
        Log.e(TAG, String.valueOf(error.getMessage()), error);
        if (!metricaActive)
            return;
        try {
            YandexMetrica.reportError(error.getClass().getSimpleName() + ": " + error.getMessage(), error);
        } catch (Throwable t) {
            Log.e(TAG, "AppMetrica reportError failed", t);
        }
    }

    public static void report(Throwable error) {
        reportError(error);
    }

    /** Reports the error and shows its message to the user. */
    public static void reportErrorToUser(Throwable error, Context context) {
        reportError(error);
        try {
            if (context != null && error != null)
                Toast.makeText(context, String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(TAG, "cannot show error", e);
        }
    }

    /** Errors that end the current action: logged and reported as an unhandled exception. */
    public static void reportUnhandledError(Throwable error) {
        if (error == null)
            return;
        Log.e(TAG, "unhandled: " + error.getMessage(), error);
        if (!metricaActive)
            return;
        try {
            YandexMetrica.reportUnhandledException(error);
        } catch (Throwable t) {
            Log.e(TAG, "AppMetrica reportUnhandledException failed", t);
        }
    }
}
