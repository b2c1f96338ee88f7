/*
 * Connects each view field of UserNoteViewHolder to its view in the row layout, and later releases
 * those references. The constructor runs when ButterKnife.bind is called on the holder. It looks
 * up fourteen ids in source and assigns them straight to the holder's fields, which works because
 * both classes share a package. unbind nulls the same fields and its own target, so it can succeed
 * only once.
 */
package com.syvero.reader.book.adapters.vh;

import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;
import com.wajahatkarim3.easyflipview.EasyFlipView;

public class UserNoteViewHolder_ViewBinding implements Unbinder {
    /**
     * Null after unbind; that null is what makes a second unbind throw.
     */
    private UserNoteViewHolder target;

    public UserNoteViewHolder_ViewBinding(UserNoteViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from source or the view has a
        // different class; the quoted field name goes into that error message.
        target.easyFlipView = Utils.findRequiredViewAsType(source, R.id.easyflipview, "field 'easyFlipView'", EasyFlipView.class);
        target.frontCard = Utils.findRequiredViewAsType(source, R.id.usernote_front, "field 'frontCard'", ConstraintLayout.class);
        target.backCard = Utils.findRequiredViewAsType(source, R.id.usernote_back, "field 'backCard'", ConstraintLayout.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.star_icon, "field 'icon'", ImageView.class);
        target.number = Utils.findRequiredViewAsType(source, R.id.number, "field 'number'", TextView.class);
        target.created = Utils.findRequiredViewAsType(source, R.id.created, "field 'created'", TextView.class);
        target.user_subject = Utils.findRequiredViewAsType(source, R.id.user_subject, "field 'user_subject'", TextView.class);
        target.user_comment = Utils.findRequiredViewAsType(source, R.id.user_comment, "field 'user_comment'", TextView.class);
        target.gita_text_fav = Utils.findRequiredViewAsType(source, R.id.gita_text_fav, "field 'gita_text_fav'", TextView.class);
        target.gita_text = Utils.findRequiredViewAsType(source, R.id.gita_text, "field 'gita_text'", TextView.class);
        target.tags = Utils.findRequiredViewAsType(source, R.id.tags, "field 'tags'", TextView.class);
        target.shloka_text = Utils.findRequiredViewAsType(source, R.id.shloka_text, "field 'shloka_text'", TextView.class);
        target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
        target.btn_fix = Utils.findRequiredViewAsType(source, R.id.btn_fix, "field 'btn_fix'", Button.class);

    }

    @Override
    public void unbind() {
        // Copied to a local so the field can be cleared first, marking the binding as released.
        UserNoteViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Clears exactly the fields the constructor assigned; typeface and baseTextSize are left
        // untouched.
        target.easyFlipView = null;
        target.frontCard = null;
        target.backCard = null;
        target.icon = null;
        target.number = null;
        target.created = null;
        target.user_subject = null;
        target.user_comment = null;
        target.gita_text_fav = null;
        target.gita_text = null;
        target.tags = null;
        target.shloka_text = null;
        target.delete = null;
        target.btn_fix = null;
    }
}
