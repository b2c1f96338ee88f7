/*
 * Wires the fragment's widgets from an inflated layout: the constructor looks up each view by
 * resource ID under the given root, checks its type and stores it in the matching fragment field,
 * so those fields are usable once construction returns.
 */
package com.syvero.reader;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DisplayNoteFragment_ViewBinding implements Unbinder {

  /**
   * The fragment fields are assigned directly from this class, so they cannot be private.
   */
  public DisplayNoteFragment_ViewBinding(DisplayNoteFragment target, View view) {
    // Each lookup throws IllegalStateException if the ID is absent or the view has another type,
    // and the quoted string names the field in that message.
    target.m_Scroll = Utils.findRequiredViewAsType(view, R.id.ScrollView02, "field 'm_Scroll'", PScrollView.class);
    target.m_atvHeaderTitle = Utils.findRequiredViewAsType(view, R.id.header_title,
        "field 'm_atvHeaderTitle'", AutoResizeTextView.class);
    target.m_atvHeaderSubTitle = Utils.findRequiredViewAsType(view, R.id.header_subtitle,
        "field 'm_atvHeaderSubTitle'", AutoResizeTextView.class);
    target.m_atvBookTitle = Utils.findRequiredViewAsType(view, R.id.book_title,
        "field 'm_atvBookTitle'", AutoResizeTextView.class);
    target.m_atvChapterTitle = Utils.findRequiredViewAsType(view, R.id.chapter_title,
        "field 'm_atvChapterTitle'", AutoResizeTextView.class);
    target.m_atvVerse = Utils.findRequiredViewAsType(view, R.id.note_verse, "field 'm_atvVerse'", TextView.class);
    target.m_tvGitaText = Utils.findRequiredViewAsType(view, R.id.gita_text, "field 'm_tvGitaText'", TextView.class);
    target.m_atvTags = Utils.findRequiredViewAsType(view, R.id.note_tags, "field 'm_atvTags'", TextView.class);
    target.m_tvNoteSubj = Utils.findRequiredViewAsType(view, R.id.note_subject, "field 'm_tvNoteSubj'", TextView.class);
    target.m_tvNote = Utils.findRequiredViewAsType(view, R.id.note_text, "field 'm_tvNote'", TextView.class);
    target.m_EditTagsIcon = Utils.findRequiredViewAsType(view, R.id.edit_tags, "field 'm_EditTagsIcon'", ImageView.class);
    target.m_EditNoteIcon = Utils.findRequiredViewAsType(view, R.id.edit_note, "field 'm_EditNoteIcon'", ImageView.class);
    // The header strip is typed as LinearLayout, so the layout must declare this ID with a
    // LinearLayout or a subclass of it.
    target.mHeaderView = Utils.findRequiredViewAsType(view, R.id.menu_positioning_strip, "field 'mHeaderView'", LinearLayout.class);
    target.mMainMenuButton = Utils.findRequiredViewAsType(view, R.id.header_icon, "field 'mMainMenuButton'", ImageView.class);
    target.m_ivGoToText = Utils.findRequiredViewAsType(view, R.id.goto_text, "field 'm_ivGoToText'", ImageView.class);
  }

  /**
   * Clears nothing, so the fragment's fields still hold their views after this call.
   */
  @Override
  public void unbind() {
  }

}
