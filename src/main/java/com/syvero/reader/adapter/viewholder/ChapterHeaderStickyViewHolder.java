/*
 * Binds a sticky chapter header row. A ChapterInfo whose number is the string "-1" hides the
 * header; any other shows the number and the title, decoding the title first when the book stores
 * encoded titles.
 */
package com.syvero.reader.adapter.viewholder;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvero.reader.AppUtils;
import com.syvero.reader.model.ChapterInfo;

public class ChapterHeaderStickyViewHolder extends RecyclerView.ViewHolder {
    public ConstraintLayout header;
    public TextView numView;
    public TextView titleView;

    public ChapterHeaderStickyViewHolder(View itemview ) {
        super(itemview);
        ButterKnife.bind(this, itemview);

    }

    public void bind(ChapterInfo chh, boolean bEncoded) {
        if (chh.number.equals("-1")) {
            // For "-1" the old number and title texts stay in the views but are hidden with GONE,
            // which also frees their space.
            header.setVisibility(View.GONE);
        }
        else {
            String number = chh.number, title = chh.title;
            title = decodeTitle(title, bEncoded);
            header.setVisibility(View.VISIBLE);
            numView.setText(String.valueOf(number));
            titleView.setText(title);
        }

    }

    // Encoded titles that fail to decode are shown as empty text.
    private String decodeTitle(String title,  boolean bEncoded) {

        try {
            // With bEncoded false the title passes through unchanged.
            if (bEncoded)
                title = new String(AppUtils.titleCodec.decoder.decode(title));
        } catch (Exception ex) {
            title = "";
        }
        return title;
    }
}
