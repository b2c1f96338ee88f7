/*
 * Holds the views of one flashcard row in a RecyclerView, whose front and back faces sit in an
 * EasyFlipView. The constructor keeps the row's root view in view and has ButterKnife assign the
 * other view fields from it.
 */
package com.syvero.reader.book.adapters.vh;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wajahatkarim3.easyflipview.EasyFlipView;

public class FlashcardViewHolder extends RecyclerView.ViewHolder {

    public ImageView image;
    public ImageView image2;
    public TextView large_text;
    public TextView number;
    public TextView number2;
    public TextView hint;
    public TextView hint2;
    public ConstraintLayout bar;
    public ConstraintLayout bar2;
    public EasyFlipView easyFlipView;
    public View view;
    ConstraintLayout frontCard;
    ConstraintLayout backCard;

    public FlashcardViewHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        // Binding runs once per holder, so the same view references are reused each time the row
        // is recycled.
        ButterKnife.bind(this, itemView);
    }
}
