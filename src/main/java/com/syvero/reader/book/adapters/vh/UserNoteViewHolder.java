/*
 * Fills one user-note row from a UserNote and the book-notes settings, and the note's numeric type
 * decides which views are filled and shown. bind sets a base text size, and updateTextSizes scales
 * the text views from it. bind then fills the icon, number, date, favourite text, shloka, subject,
 * comment and tags. Last, it sizes the back card to the measured height of the front card.
 * setHtmlText, bindShloka and formatShloka are helpers called only from bind. The holder is reused
 * across rows, so bind resets several visibilities that an earlier bind may have changed.
 */
package com.syvero.reader.book.adapters.vh;

import android.graphics.Typeface;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvero.reader.AppUtils;
import com.syvero.reader.R;
import com.syvero.reader.book.bottomsheets.BottomSheetSettings.Settings;
import com.syvero.reader.model.UserNote;
import com.syvero.reader.utils.Utils;
import com.wajahatkarim3.easyflipview.EasyFlipView;

public class UserNoteViewHolder extends RecyclerView.ViewHolder {

    public ConstraintLayout frontCard;
    public ConstraintLayout backCard;
    public EasyFlipView easyFlipView;
    public Button btn_fix;
    public ImageView delete;
    TextView tags;
    ImageView icon;
    TextView number;
    TextView created;
    TextView user_subject;
    TextView user_comment;
    TextView gita_text_fav;
    TextView gita_text;
    TextView shloka_text;

    /**
     * Loaded from the app asset once per holder in the constructor, then applied to the favourite
     * text, comment and shloka views.
     */
    private final Typeface typeface;
    /**
     * Null until bind sets it; updateTextSizes unboxes it and would throw NullPointerException if
     * it ran first.
     */
    private Float baseTextSize;


    public UserNoteViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);

        typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "gt.ttf");
    }


    /**
     * Scales each text view from baseTextSize. With a base of 20, number, subject, comment and
     * tags get 16, the date gets 10, the favourite text 22 and gita_text 20.
     */
    private void updateTextSizes() {

        number.setTextSize(baseTextSize * 0.8f);
        created.setTextSize(baseTextSize * 0.5f);

        gita_text_fav.setTextSize(baseTextSize * 1.1f);
        gita_text.setTextSize(baseTextSize);


        user_subject.setTextSize(baseTextSize * 0.8f);
        user_comment.setTextSize(baseTextSize * 0.8f);
        tags.setTextSize(baseTextSize * 0.8f);
    }


    public void bind(UserNote userNote, Settings bookNotes, int parentWidth) {

        try {
            // The stored size is an offset. Stored 0 gives 0*2+20 = 20, and stored -3, the lowest
            // value the options seek bar writes, gives 14.
            baseTextSize = bookNotes.getTextSize() * 2 + 20.0f;

            boolean showDate = bookNotes.getOption("PREF_BOOKNOTES_OPTIONS_DATE");
            boolean showTags = bookNotes.getOption("PREF_BOOKNOTES_OPTIONS_TAGS");

            icon.setImageResource(AppUtils.getIconForType(userNote.type));
            number.setText(userNote.number);
            created.setText(userNote.created);
            created.setVisibility(showDate ? View.VISIBLE : View.GONE);

            // Hidden first because an earlier note may have shown it; only types 7, 3 and 2 set it
            // again.
            user_subject.setVisibility(View.GONE);

            // Must follow the baseTextSize assignment above.
            updateTextSizes();

            // Set text of faved shlokas
            if (userNote.type == 7 || userNote.type == 1) {

                gita_text_fav.setText(Utils.removeLastBreak(Html.fromHtml(userNote.text)));
                gita_text_fav.setMaxLines(32);
                gita_text_fav.setVisibility(View.VISIBLE);
                gita_text_fav.setTypeface(typeface);
                gita_text_fav.setLineSpacing(0, 1.1f);
                gita_text_fav.setGravity(Gravity.CENTER_HORIZONTAL);

                // For type 1 the subject stays hidden. Type 7 shows it only if the subject is
                // non-null and non-empty after HTML parsing.
                if (userNote.type == 7) setHtmlText(user_subject, userNote.subject);
                else user_subject.setVisibility(View.GONE);

                if (userNote.type == 7) bindShloka(userNote);

            } else gita_text_fav.setVisibility(View.GONE);

            // Types 7 and 4 are the only ones that fill the shloka view.
            if (userNote.type == 4) bindShloka(userNote);

            // Set text of comments
            if (userNote.type == 3 || userNote.type == 2) {
                setHtmlText(user_subject, userNote.subject);
                setHtmlText(user_comment, userNote.content);
            }

            // Hidden by default. It is shown only when the text is non-null, the note says its
            // text is shown, and the parsed text is not empty.
            gita_text.setVisibility(View.GONE);
            if (userNote.text != null) {
                CharSequence fav_text = Utils.removeLastBreak(Html.fromHtml(userNote.text));
                gita_text.setText(fav_text);
                gita_text.setVisibility(userNote.isTextShown() && !Utils.isEmpty(fav_text.toString()) ? View.VISIBLE : View.GONE);
            }
            // Format user note
            user_comment.setText(Html.fromHtml(userNote.content));
            // The line above runs for every type. For types 3 and 2 it replaces the text set by
            // setHtmlText with content parsed without removing its last break.
            user_comment.setTypeface(typeface);

            tags.setText("#: " + userNote.tags);
            // Shown only when the note has tags and the tags option is on; the "#: " prefix is set
            // even while hidden.
            tags.setVisibility(!Utils.isEmpty(userNote.tags) && showTags ? View.VISIBLE : View.GONE);


            // change backcover height
            frontCard.measure(
                    View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY), //using view width here
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            // The front card was measured at exactly parentWidth with no height limit, so m is its
            // natural height. Copying m to the back card keeps both faces of the flip view the
            // same height.
            int m = frontCard.getMeasuredHeight();
            backCard.getLayoutParams().height = m;

        }catch (Exception e){
            // An exception stops binding at that step, and the views after it keep whatever the
            // previous bind set.
            e.printStackTrace();
        }



    }

    /**
     * Parses text as HTML and drops its last line break, then parses the resulting plain string as
     * HTML again. The view is hidden when that string is empty. A null text returns without
     * touching the view.
     */
    private void setHtmlText(TextView view, String text) {

        if (text == null) return;

        CharSequence subject = Utils.removeLastBreak(Html.fromHtml(text));
        view.setText(Html.fromHtml(subject.toString()));
        view.setVisibility(Utils.isEmpty(subject.toString()) ? View.GONE : View.VISIBLE);

    }

    private void bindShloka(UserNote userNote) {

        // With no content, the shloka view shows a placeholder string resource and btn_fix becomes
        // visible; otherwise btn_fix is hidden.
        boolean textNotAvailable = Utils.isEmpty(userNote.content);
        String shloka = textNotAvailable ? shloka_text.getContext().getString(R.string.msg_learn_sanskr_not_avail) : userNote.content;

        shloka_text.setText(Utils.removeLastBreak(Html.fromHtml(formatShloka(shloka, userNote.type))));
        shloka_text.setTypeface(typeface);
        shloka_text.setLineSpacing(0, 1.2f);
        btn_fix.setVisibility(textNotAvailable ? View.VISIBLE : View.GONE);

    }


    /**
     * Only type 7 splits on semicolons: "a;b" becomes "a<br/>b", which Html.fromHtml renders as
     * two lines.
     */
    private String formatShloka(String text, int type) {
        return type == 7 ? text.replace(";", "<br/>") : text;
    }


}
