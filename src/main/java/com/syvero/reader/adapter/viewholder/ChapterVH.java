/*
 * Fills one chapter row of a book's contents from a ChapterItem and the display view model. It
 * sets the title, decoded when needed, in the model's font size, then the number, page count and
 * bookmark marker, then any user note stored for the chapter.
 */
package com.syvero.reader.adapter.viewholder;

import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvero.reader.App;
import com.syvero.reader.ChapterItem;
import com.syvero.reader.R;
import com.syvero.reader.UserNotesBinder;
import com.syvero.reader.book.aDisplayBookViewModel;

public class ChapterVH extends RecyclerView.ViewHolder  {

    public TextView numView;
    public TextView titleView;
    public TextView volumeView;
    public ImageView bookmark_icon;
    public View vUserNotesLayout;
    public View itemView;



    public ChapterVH(View view)
    {
        super(view);
        this.itemView = view;
        ButterKnife.bind(this, (View)view);
    }

    public void bind(ChapterItem chh, aDisplayBookViewModel model, Typeface numberFontTF, Typeface titleFontTF){


        try
        {
            // If decoding throws, setText is skipped and the title view keeps its previous text.
            titleView.setText(model.m_tdb.encodedTitles ? new String(App.titleCodec.decoder.decode(chh.title)) : chh.title);
        }
        catch (Exception ex) { }
        titleView.setTextSize(model.m_fontSize);
        titleView.setTypeface(titleFontTF);


        if (model.m_levels == 3) {
            String txt_chapter = App.appContext.getString(model.isSimple() ? R.string.txt_part : R.string.txt_chapter);
            numView.setText(txt_chapter + " " + String.valueOf(chh.number));
            // Number text is 0.85 and page count text 0.55 of the model font size, e.g. a size of
            // 20 gives 17 and 11.
            numView.setTextSize((float)(model.m_fontSize * 0.85 ));
            numView.setTypeface(numberFontTF);
            numView.setVisibility(model.bi.hideChapterNumbers ? View.GONE : View.VISIBLE);

            // A page count of zero or less leaves the volume text empty.
            volumeView.setText(chh.pageCount > 0 ? String.valueOf(chh.pageCount) + " " + App.appContext.getString(R.string.txt_pages) : "");
            volumeView.setTypeface(numberFontTF);
            volumeView.setTextSize((float)(model.m_fontSize * 0.55 ));
        }
        // This overrides the visibility set in the three-level branch: chapter 0 or hidden numbers
        // give INVISIBLE, which keeps the space the number takes.
        numView.setVisibility((chh.number == 0 || model.bi.hideChapterNumbers) ? View.INVISIBLE : View.VISIBLE);
        bookmark_icon.setVisibility(chh.number == model.bookmarked_chapter ? View.VISIBLE : View.GONE);

        // Reset comes first so a recycled row shows no note from its previous chapter; notes are
        // keyed by song id and chapter number, e.g. "12-3".
        UserNotesBinder.reset(vUserNotesLayout);
        if( model.mUserNoteItems != null )
        {
            UserNotesBinder _binder = (UserNotesBinder) model.mUserNoteItems.get(model.mSongID + "-" + chh.number);
            if (_binder != null) {
                vUserNotesLayout.setVisibility(View.VISIBLE);
                _binder.bind(vUserNotesLayout);
            }
        }

    }

}
