/*
 * Binds five views from a chapter row layout into a ChapterVH holder when constructed, and unbind
 * drops every one of those references again. The constructor must run before unbind, and unbind
 * may be called only once.
 */
package com.syvero.reader.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvero.reader.R;

public class ChapterVH_ViewBinding implements Unbinder {

    private ChapterVH target;

    public ChapterVH_ViewBinding(ChapterVH target, View source) {
        this.target = target;

        // The notes layout is kept as a plain View with no cast, unlike the four typed fields
        // below.
        target.vUserNotesLayout = Utils.findRequiredView(source, R.id.include, "field 'vUserNotesLayout'");
        target.numView = Utils.findRequiredViewAsType(source, R.id.number_entry, "field 'numView'", TextView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title_entry, "field 'titleView'", TextView.class);
        target.volumeView = Utils.findRequiredViewAsType(source, R.id.volume_entry, "field 'volumeView'", TextView.class);
        target.bookmark_icon = Utils.findRequiredViewAsType(source, R.id.bookmark_icon, "field 'bookmark_icon'", ImageView.class);
    }

    @Override
    public void unbind() {
        ChapterVH target = this.target;
        // this.target is cleared on the next line, so any later call to unbind arrives here with
        // null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vUserNotesLayout = null;
        target.numView = null;
        target.titleView = null;
        target.volumeView = null;
        target.bookmark_icon = null;
    }


}
