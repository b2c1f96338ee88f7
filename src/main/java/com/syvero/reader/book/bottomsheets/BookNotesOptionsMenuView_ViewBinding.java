/*
 * Wires a BookNotesOptionsMenuView to fifteen child views of its layout: check boxes, radio
 * buttons, two radio groups, an image and a seek bar. The constructor finds each view by resource
 * id under source and assigns it straight to the view's field, so those fields must be visible
 * from this package. unbind sets them back to null and forgets the target.
 */
package com.syvero.reader.book.bottomsheets;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class BookNotesOptionsMenuView_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind. A null here marks bindings that are already released.
     */
    private BookNotesOptionsMenuView target;

    public BookNotesOptionsMenuView_ViewBinding(BookNotesOptionsMenuView target, View source) {
        this.target = target;

        // A missing id, or a view of another type, makes the lookup throw with the quoted field
        // name in the message. The constructor then stops, with the earlier fields set and the
        // later ones left unset.
        target.show_headers = Utils.findRequiredViewAsType(source, R.id.show_headers, "field 'show_headers'", CheckBox.class);
        target.show_tags = Utils.findRequiredViewAsType(source, R.id.show_tags, "field 'show_tags'", CheckBox.class);
        target.show_date = Utils.findRequiredViewAsType(source, R.id.show_date, "field 'show_date'", CheckBox.class);
        target.col1 = Utils.findRequiredViewAsType(source, R.id.col1, "field 'col1'", RadioButton.class);
        target.col2 = Utils.findRequiredViewAsType(source, R.id.col2, "field 'col2'", RadioButton.class);
        target.long_touch = Utils.findRequiredViewAsType(source, R.id.long_touch, "field 'long_touch'", ImageView.class);
        target.filter1 = Utils.findRequiredViewAsType(source, R.id.filter1, "field 'filter1'", RadioGroup.class);
        target.show_all = Utils.findRequiredViewAsType(source, R.id.show_all, "field 'show_all'", RadioButton.class);
        target.sanskrit = Utils.findRequiredViewAsType(source, R.id.sanskrit, "field 'sanskrit'", RadioButton.class);
        target.quotes = Utils.findRequiredViewAsType(source, R.id.quotes, "field 'quotes'", RadioButton.class);
        target.filter2 = Utils.findRequiredViewAsType(source, R.id.filter2, "field 'filter2'", RadioGroup.class);
        target.questions = Utils.findRequiredViewAsType(source, R.id.questions, "field 'questions'", RadioButton.class);
        target.favs = Utils.findRequiredViewAsType(source, R.id.favs, "field 'favs'", RadioButton.class);
        target.comments = Utils.findRequiredViewAsType(source, R.id.comments, "field 'comments'", RadioButton.class);
        // The field textSize reads the id text_size.
        target.textSize = Utils.findRequiredViewAsType(source, R.id.text_size, "field 'textSize'", SeekBar.class);
    }

    @Override
    public void unbind() {
        BookNotesOptionsMenuView target = this.target;
        // A second unbind throws rather than returning, so callers must unbind once per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target before nulling the views means any later call hits the check above.
        this.target = null;

        target.show_headers = null;
        target.show_tags = null;
        target.show_date = null;
        target.col1 = null;
        target.col2 = null;
        target.long_touch = null;
        target.filter1 = null;
        target.show_all = null;
        target.sanskrit = null;
        target.quotes = null;
        target.filter2 = null;
        target.questions = null;
        target.favs = null;
        target.comments = null;
        target.textSize = null;
    }


}
