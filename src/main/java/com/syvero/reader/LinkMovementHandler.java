/*
 * Hands link touches to LinkMovementMethod, and when no activity can open the link, shows the
 * exception message as a toast instead.
 */
package com.syvero.reader;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

/** Link movement that reports a link no app can open instead of crashing. */
public class LinkMovementHandler extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(widget.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            // Returning true marks the touch as handled, so the text view does not act on it
            // further.
            return true;
        }
    }
}
