/*
 * Runs the first start of the app under Robolectric. Startup hands the user to cAcceptEULA.
 * Pressing readTC before the terms view is clicked only shows the must-agree message and stores
 * nothing. Pressing it after clicking terms stores PREF_HasUserAcceptedTC and starts Startup
 * again. hasText searches a view tree for a TextView with given text, and other tests import it.
 */
package com.syvero.reader;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AcceptTermsTest {

    @Test
    public void firstStartAsksForTheTermsAndReturnsToStartupOnceAccepted() {
        // setup() takes the activity through create, start and resume, so any activity it starts
        // during startup can already be read from the shadow.
        Startup start = Robolectric.buildActivity(Startup.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(cAcceptEULA.class.getName(), next.getComponent().getClassName());

        cAcceptEULA eula = Robolectric.buildActivity(cAcceptEULA.class, next).setup().get();
        eula.findViewById(R.id.readTC).performClick();
        // The main looper's pending work is run before the coordinator is searched for the
        // must-agree message.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasText(eula.findViewById(R.id.coordinator), eula.getString(R.string.msg_must_agree)));
        assertNull(shadowOf(eula).getNextStartedActivity());
        assertFalse(AppUtils.prefs.getBoolean("PREF_HasUserAcceptedTC", false));

        // Only after terms has been clicked does the second readTC click record acceptance and
        // return to Startup.
        eula.findViewById(R.id.terms).performClick();
        eula.findViewById(R.id.readTC).performClick();
        assertTrue(AppUtils.prefs.getBoolean("PREF_HasUserAcceptedTC", false));
        assertEquals(Startup.class.getName(), shadowOf(eula).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppUtils.hasAcceptedTerms(eula));
    }

    /**
     * Depth-first walk that returns true at the first TextView whose text equals the string;
     * contentEquals compares against the CharSequence, so styled text matches too.
     */
    static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasText(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }
}
