package com.syvero.reader.compare;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvero.reader.AppUtils;
import com.syvero.reader.R;

import java.util.Locale;

/**
 * UI helpers: day/night theme on resume, colours, toolbar fonts, dialogs.
 */
public class UiUtils {

    /**
     * Called from onResume: when the day/night choice changed while the activity was in the
     * background, the activity is recreated with the theme AppUtils.applyThemeFromPrefs sets.
     */
    public static void applyTheme(Activity activity) {
        try {
            int wanted = AppUtils.isTheme2Enabled() ? R.style.GB_N : R.style.GB_O;
            if (AppUtils.getThemeStyle(activity) != wanted) {
                AppUtils.saveThemePreference(activity, wanted);
                activity.recreate();
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /** Resources of the app in the given locale (e.g. English names whatever the device language). */
    public static Resources localizedResources(Context context, Locale locale) {
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(locale);
        return context.createConfigurationContext(conf).getResources();
    }

    /** Multiplies the red, green and blue parts by factor (&lt; 1 darkens), keeping alpha. */
    public static int scaleColor(int color, float factor) {
        int r = Math.min(255, Math.round(Color.red(color) * factor));
        int g = Math.min(255, Math.round(Color.green(color) * factor));
        int b = Math.min(255, Math.round(Color.blue(color) * factor));
        return Color.argb(Color.alpha(color), r, g, b);
    }

    /** Sets the typeface of the title (isTitle) or subtitle TextView of the toolbar toolbarId. */
    public static void setToolbarTypeface(Activity activity, int toolbarId, Typeface typeface, boolean isTitle) {
        View view = activity.findViewById(toolbarId);
        if (!(view instanceof androidx.appcompat.widget.Toolbar))
            return;
        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) view;
        CharSequence text = isTitle ? toolbar.getTitle() : toolbar.getSubtitle();
        if (text == null)
            return;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && TextUtils.equals(((TextView) child).getText(), text)) {
                ((TextView) child).setTypeface(typeface);
                return;
            }
        }
    }

    /** Yes/no dialog; action runs on yes. */
    public static void showConfirmDialog(Context context, String title, String msg, Runnable action) {
        AppUtils.showConfirmDialog(context, title, msg, context.getString(R.string.btn_cancel),
                context.getString(R.string.btn_YES), action);
    }
}
