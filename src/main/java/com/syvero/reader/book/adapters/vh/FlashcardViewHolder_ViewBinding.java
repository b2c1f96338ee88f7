/*
 * Wires a FlashcardViewHolder to the views in its item layout, and later drops those references.
 * The constructor looks up twelve views by resource id under the given source view and stores each
 * one in a field of the holder. unbind sets the same fields back to null, so the holder no longer
 * keeps the views reachable.
 */
package com.syvero.reader.book.adapters.vh;

import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;
import com.wajahatkarim3.easyflipview.EasyFlipView;

public class FlashcardViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being filled. unbind sets this to null, which is how a repeat call is recognised.
     */
    private FlashcardViewHolder target;

    public FlashcardViewHolder_ViewBinding(FlashcardViewHolder target, View source) {
        this.target = target;

        // Each lookup throws, naming the quoted field, if the id is absent under source or the
        // view has another type. The layout must therefore contain all twelve ids.
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        target.image2 = Utils.findRequiredViewAsType(source, R.id.image2, "field 'image2'", ImageView.class);
        target.large_text = Utils.findRequiredViewAsType(source, R.id.large_text, "field 'large_text'", TextView.class);
        target.number = Utils.findRequiredViewAsType(source, R.id.number, "field 'number'", TextView.class);
        target.number2 = Utils.findRequiredViewAsType(source, R.id.number2, "field 'number2'", TextView.class);
        target.hint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'hint'", TextView.class);
        target.hint2 = Utils.findRequiredViewAsType(source, R.id.hint2, "field 'hint2'", TextView.class);
        target.bar = Utils.findRequiredViewAsType(source, R.id.bar, "field 'bar'", ConstraintLayout.class);
        target.bar2 = Utils.findRequiredViewAsType(source, R.id.bar2, "field 'bar2'", ConstraintLayout.class);
        target.easyFlipView = Utils.findRequiredViewAsType(source, R.id.easyflipview, "field 'easyFlipView'", EasyFlipView.class);
        // Field names and id names differ here: frontCard and backCard come from the flashcard
        // front and back framelayout ids.
        target.frontCard = Utils.findRequiredViewAsType(source, R.id.flashcard_front_framelayout, "field 'frontCard'", ConstraintLayout.class);
        target.backCard = Utils.findRequiredViewAsType(source, R.id.flashcard_back_framelayout, "field 'backCard'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        FlashcardViewHolder target = this.target;
        // A second call returns quietly instead of failing.
        if (target == null) return;
        this.target = null;

        target.image = null;
        target.image2 = null;
        target.large_text = null;
        target.number = null;
        target.number2 = null;
        target.hint = null;
        target.hint2 = null;
        target.bar = null;
        target.bar2 = null;
        target.easyFlipView = null;
        target.frontCard = null;
        target.backCard = null;
    }


}
