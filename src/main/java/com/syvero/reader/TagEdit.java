/*
 * Shows one level of a tag tree as a checkbox list so the user can choose which tags to attach to
 * a note, and can also add, rename and delete tags. The chosen tags live in the static
 * AppUtils.bookmarkItems list rather than in the activity, so they carry over when the user moves
 * between levels. Moving down or up a level starts a new TagEdit with the next parent id and a
 * recursive-call flag. The OK button writes the selection to the bookmark store. The activity also
 * restores its scroll position for each level and changes the row text size with the volume keys.
 */
package com.syvero.reader;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.reader.userlists.TaggedItemList;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A parentTagId of 0 means the root level. A noteId of -1 means no note was passed in, which hides
 * the button that discards the note.
 */
public class TagEdit extends ListActivity {
    /**
     * This is the same list object the ArrayAdapter wraps, so loadTags refills it in place instead
     * of replacing it, and the adapter then sees the new rows.
     */
    private List<TagItem> tagList;
    private ArrayAdapter<TagItem> tagAdapter;
    private ListView listView = null;
    private FirebaseAnalytics analytics;

    private AutoResizeTextView titleBar2;

    /**
     * Stays -1 when the starting intent has no extras.
     */
    private long noteId = -1;
    /**
     * The tag whose children are listed here. The back key, the folder-up button and the title all
     * depend on whether it is 0.
     */
    private long parentTagId = 0;
    private float textSize;
    /**
     * True when the tags of an existing note are being edited. False when a newly added note is
     * being tagged, in which case cancelling deletes the note.
     */
    private boolean editTagsMode = false;
    /**
     * Set on instances started from another TagEdit, so that loadTags keeps the in-memory
     * selection instead of reloading it from the store.
     */
    private boolean recursiveCall = false;

    /**
     * Below the root, Back climbs one level instead of leaving the activity. Unless the volume-key
     * preference is "volume", this method takes over the key input: volume up grows the row text
     * by one point on release, volume down shrinks it by one on press, and every other key is
     * consumed without action. If anything throws, the event goes to the default handling at the
     * end.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            int action = event.getAction();
            int keyCode = event.getKeyCode();
            // This branch checks only the key code, so both the press and the release of Back
            // reach it.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (parentTagId != 0) {
                    openParentTag();
                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }
            // With the "volume" setting the volume keys keep their system meaning, so the event
            // goes to the default dispatch unchanged.
            String pref = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_use_volume_key), "pagefont");

            if (pref.equals("volume")) {
                return super.dispatchKeyEvent(event);
            }

            String st = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_change_font_size_step_text_key), "1");
            float deltaTextSize = Float.valueOf(st).floatValue();
            boolean usePageTurners = !AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_volume_key), "no").equals("no");

            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (action == KeyEvent.ACTION_UP) {
                        changeTextSize(+1);
                    }
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (action == KeyEvent.ACTION_DOWN) {
                        changeTextSize(-1);
                    }
                    return true;
                // Returning true here swallows all other keys, including the volume keys' opposite
                // actions: the release of volume down and the press of volume up.
                default:
                    return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reads the note id, starting level, text size and modes from the intent extras, builds the
     * buttons, and then fills the list through refreshList. Any failure inside the try block shows
     * a toast with the exception message instead of crashing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            noteId = extras.getLong("TAGEDIT_NOTEID");
        }
        // A missing parent extra gives -1, which falls back to the last level saved by saveChanges
        // and then to the root. For example, with no extra and no stored value, the result is 0.
        parentTagId = extras != null ? extras.getLong("TAGEDIT_PARENT_TAGID", -1) : -1;
        if (extras != null)
            extras.getLong("SCROLL_TO_TAGID", 0);
        if (parentTagId == -1) {
            parentTagId = AppUtils.prefs.getLong("last_used_topic_parent", -1);
            if (parentTagId == -1)
                parentTagId = 0;
        }

        // The size preference key has the database's text type appended, so each text type keeps
        // its own tag list size. The default string "18" parses to 18.0.
        String prefTagSize = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_tag_list_size) + AppUtils.getDatabase().textsType, "18");
        textSize = 18;
        if (prefTagSize != null)
            textSize = Float.valueOf(prefTagSize);
        // Without extras this is false, so loadTags will load the note's stored tags into the
        // shared selection.
        recursiveCall = extras != null && extras.getBoolean("RECURSIVE_CALL", false);

        // Edit-tags mode is passed as an int, and only the value 1 turns it on.
        editTagsMode = extras != null ? extras.getInt("TAGEDIT_EDIT_TAGS_MODE") == 1 : false;
        // Assigned before the listeners and dialogs below, which use it.
        context = this;

        try {
            AppUtils.applyThemeFromPrefs(this);
            setContentView(R.layout.tagedit);
            Button btnOK = (Button) findViewById(R.id.button_OK);
            btnOK.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    // Saves before finishing, because the selection exists only in memory until
                    // then.
                    saveChanges();
                    finish();
                }
            });

            Button btnClear = (Button) findViewById(R.id.button_AddTag);
            btnClear.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    // The feature check runs before the dialog opens. showAddTagDialog adds a
                    // second check for tags below the root.
                    if (!AppUtils.licenseChecker.checkFeature(6745628, context, true))
                        return;
                    showAddTagDialog();
                }
            });

            final Button cancelButton = (Button) findViewById(R.id.button_CANCEL);
            cancelButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(android.view.View v) {
                    finish();
                }
            });

            final Button cancelNoteButton = (Button) findViewById(R.id.button_CANCEL_Note);
            // Without a note there is nothing to discard, so the button is removed from the
            // layout.
            if (noteId == -1) {
                cancelNoteButton.setVisibility(View.GONE);
            }
            cancelNoteButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(android.view.View v) {
                    if (noteId == -1)
                        return;
                    // delete the added note
                    if (!editTagsMode)
                        AppUtils.bookmarkStore.deleteNote(noteId);

                    // The caller gets the note id back with RESULT_CANCELED, even in edit mode,
                    // where the note itself is kept.
                    Intent data = new Intent();
                    data.putExtra(PrefKeys.paramNoteId, noteId);
                    setResult(RESULT_CANCELED, data);
                    finish();
                }
            });

            // INVISIBLE keeps the button's space in the layout, unlike the GONE used for the
            // discard button.
            if (editTagsMode) {
                cancelButton.setVisibility(View.INVISIBLE);
            }


            // The folder-up button is shown only below the root, because there is no level above
            // the root.
            if (parentTagId != 0) {
                ImageButton folderUp = (ImageButton) findViewById(R.id.btn_folder_up);

                folderUp.setVisibility(View.VISIBLE);
                folderUp.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(android.view.View v) {
                        openParentTag();
                    }
                });
            }

            // At the root the title is a fixed prompt. Below it, the title is the name of the
            // parent tag.
            String title = AppUtils.resources.getString(R.string.str_choose_topic);
            if (parentTagId != 0)
                title = AppUtils.bookmarkStore.getTagName(parentTagId);

            AutoResizeTextView titleView = (AutoResizeTextView) findViewById(R.id.title);
            titleView.setText(title);
            listView = getListView();

            refreshList();

            titleBar2 = (AutoResizeTextView) findViewById(R.id.titlebar2);
            // If no selection has been loaded yet, the count shows 0.
            int selected = 0;
            if (AppUtils.bookmarkItems != null)
                selected = AppUtils.bookmarkItems.size();
            titleBar2.setText(AppUtils.resources.getString(R.string.txt_selected) + selected);

            analytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception ex) {
            String errorMessage = "Error: " + ex.getMessage();
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    /**
     * Saves the first visible row and its pixel offset as the string "position,top", for example
     * "12,-35", under a key that includes parentTagId. Each level therefore restores its own
     * scroll position.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            // save scroll position
            int scrollPos = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            // When the list has no child views, the offset is taken as 0.
            int top = (v == null) ? 0 : v.getTop();
            SharedPreferences.Editor editor = AppUtils.prefs.edit();
            editor.putString("lastScrollPos_TaggingListView" + parentTagId, scrollPos + "," + top);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies the position saved by onPause for this level, if there is one. A malformed value
     * throws and is only logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // restore scroll position
            String rdPos = AppUtils.prefs.getString("lastScrollPos_TaggingListView" + parentTagId, null);
            if (rdPos != null) {
                String[] rp = rdPos.split(",");
                listView.setSelectionFromTop(Integer.valueOf(rp[0]), Integer.valueOf(rp[1]));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens a themed menu for the tag at the given adapter position. The order of the items in the
     * edit_tags_menu array maps to the actions: index 0 renames and index 1 deletes.
     */
    private void showItemMenu(final int position) {
        int style = AppUtils.getThemeStyle(context);
        int theme = AppUtils.getThemeResourceId(context, style, R.attr.myAlertDialogTheme);
        final AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this.context, theme));

        String[] popupItems = AppUtils.resources.getStringArray(R.array.edit_tags_menu);
        final TagItem item = tagAdapter.getItem(position);
        alert.setTitle(item.tagName);
        alert.setItems(popupItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        showRenameDialog(item);
                        break;
                    case 1:
                        confirmDelete(position);
                        break;
                }
            }
        });
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
        // Styles the title after show(), once the dialog's views have been created.
        AppUtils.styleDialogTitle(alertDialog);
    }

    /**
     * Holds the activity itself, set in onCreate. The listeners and dialogs build intents and
     * toasts from it.
     */
    private Context context;

    /**
     * Writes the selection for noteId to the store. It also remembers the current level, so that
     * the next TagEdit opened without a parent extra starts here. Exceptions are only logged, and
     * finish still runs after this method.
     */
    private void saveChanges() {
        try {
            AppUtils.prefs.edit().putLong("last_used_topic_parent", parentTagId).commit();
            int sz = AppUtils.bookmarkItems.size();
            // In edit mode the old taggings are removed first, so the saved set becomes exactly
            // the current selection rather than a union with the stored tags.
            if (editTagsMode) {
                AppUtils.bookmarkStore.removeNoteTags(noteId);
            }

            for (int i = 0; i < sz; i++) {
                TagItem item = AppUtils.bookmarkItems.get(i);
                AppUtils.bookmarkStore.addTagging(item.tagId, noteId);
            }
            if (analytics != null) {
                String event = editTagsMode ? PrefKeys.editNoteTags : PrefKeys.addNoteTags;
                analytics.logEvent(event, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts a TagEdit for the level above, found by looking up the parent of parentTagId. It
     * passes the recursive flag so the shared selection is kept. With FLAG_ACTIVITY_CLEAR_TOP and
     * no single-top flag, an existing TagEdit lower in the task is finished and started again with
     * this intent.
     */
    private void openParentTag() {
        Intent tagIntent = new Intent(this.context, TagEdit.class);
        tagIntent.putExtra(PrefKeys.tagEditNoteId, noteId);
        tagIntent.putExtra(PrefKeys.recursiveCall, true);
        // pass the parent tag id of itself to scroll the list to it when we get
        // back
        tagIntent.putExtra(PrefKeys.scrollToTagId, parentTagId);
        // At the first level below the root, this lookup is expected to give the root id 0, which
        // hides the folder-up button in the new instance.
        long parentTagOfParent = AppUtils.bookmarkStore.getTagCategoryId(parentTagId);
        tagIntent.putExtra(PrefKeys.tagEditParentTagId, parentTagOfParent);
        tagIntent.putExtra(PrefKeys.tagEditTagsMode, editTagsMode ? 1 : 0);
        // close all other activities
        tagIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(tagIntent);
    }

    /**
     * Refills tagList from the store with the child tags of parentTagId, marks those already in
     * the shared selection, and sorts the list by name. When the cursor has no rows, the selection
     * is not loaded and tagList is left as it was, which is null on the first call.
     */
    public void loadTags() {
        Cursor tagNames = AppUtils.bookmarkStore.queryTagsWithCount(parentTagId);
        if (tagNames.moveToFirst()) {
            // The note's stored tags replace the shared selection only on an entry that is not
            // recursive. Nested levels keep the user's unsaved choices.
            if (!recursiveCall) {
                AppUtils.bookmarkItems = AppUtils.bookmarkStore.getNoteTags(noteId);
            }
            if (tagList == null)
                tagList = new ArrayList<TagItem>();
            else
                tagList.clear();
            do {
                TagItem item = new TagItem();
                item.tagName = tagNames.getString(tagNames.getColumnIndex(UserDataHelper.tagNameColumn));
                item.tagId = tagNames.getInt(tagNames.getColumnIndex(UserDataHelper.tagIdColumn));
                // The count passed with false is what the count column shows for tags that have no
                // children.
                item.tagCount = AppUtils.bookmarkStore.countItems(item.tagId, false);
                // check if the tag is checked already
                if (AppUtils.bookmarkItems.contains(item))
                    item.checked = true;
                tagList.add(item);
            } while (tagNames.moveToNext());
        }
        // Checked tags are found with List.contains, so TagItem's equality decides whether a row
        // starts out checked.
        tagNames.close();

        // sort the list
        if (tagList != null)
            Collections.sort(tagList, new Comparator<TagItem>() {
                // String.compareTo orders by UTF-16 code, so the sort is case-sensitive: "Zeta"
                // sorts before "alpha".
                public int compare(TagItem i1, TagItem i2) {
                    return i1.tagName.compareTo(i2.tagName);
                }
            });
        // The adapter wraps tagList itself, so a notify call is enough to show the refilled and
        // re-sorted rows.
        if (tagAdapter != null)
            tagAdapter.notifyDataSetChanged();
    }

    /**
     * The first call that finds any tags builds the adapter around tagList and sets the list to
     * multiple-choice mode. Later calls only reload and notify. If the level is still empty, no
     * adapter is made, and a later call after a tag is added creates it.
     */
    public void refreshList() {
        try {
            loadTags();
            if (tagAdapter == null) {
                if (tagList != null) {
                    tagAdapter = new ArrayAdapter<TagItem>(this,
                            R.layout.tagscheckboxlist_row, tagList) {
                        @Override
                        public View getView(final int position, View convertView, ViewGroup parent) {
                            final View rowView;
                            // A new row stores its two text views in a RowViews holder on the
                            // view's tag. A recycled row reuses that holder, so the static
                            // rowViews field always refers to the row being bound.
                            if (convertView == null) {
                                rowView = getLayoutInflater().inflate(R.layout.tagscheckboxlist_row, parent, false);
                                rowViews = new RowViews();
                                rowViews.label = (TextView) rowView.findViewById(R.id.list_text);
                                rowViews.countView = (TextView) rowView.findViewById(R.id.tagCount);
                                rowView.setTag(rowViews);
                            } else {
                                rowViews = (RowViews) convertView.getTag();
                                rowView = convertView;
                            }
                            // The checkbox is looked up on every bind because it is not kept in
                            // the holder.
                            final CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.list_checkbox);
                            final TagItem item = tagList.get(position);

                            rowViews.label.setText(item.tagName);
                            // Labels are drawn at 90% of the stored size, so 18 gives 16.2. The
                            // count column uses the full size.
                            rowViews.label.setTextSize((float) (textSize * 0.9));
                            rowViews.label.setOnLongClickListener(new View.OnLongClickListener() {
                                public boolean onLongClick(View v) {
                                    // The row position is taken from the list at the moment of the
                                    // click, not from the captured bind position, so it stays
                                    // correct after rows are recycled.
                                    int pos = listView.getPositionForView((View) v.getParent());
                                    String tagName = tagList.get(pos).tagName;
                                    Toast.makeText(context, tagName, Toast.LENGTH_SHORT).show();
                                    showItemMenu(pos);
                                    return true;
                                }
                            });

                            // see if there are any child tags of this tag
                            int numChildren = AppUtils.bookmarkStore.countItems(item.tagId, true);
                            // Tags that have child tags are shown in bold and get an empty count
                            // cell, because tapping their label opens a nested level instead.
                            rowViews.label.setTypeface(null, numChildren == 0 ? Typeface.NORMAL : Typeface.BOLD);

                            rowViews.countView.setText(numChildren > 0 ? "" : String.valueOf(item.tagCount));
                            rowViews.countView.setTextSize(textSize);
                            rowViews.countView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Tapping the count opens the list of items tagged with this
                                    // tag.
                                    int listTagPos = listView.getPositionForView((View) view.getParent());
                                    TagItem selectedItem = tagList.get(listTagPos);
                                    if (selectedItem != null) {
                                        Intent taggedItemIntent = new Intent(getContext(), TaggedItemList.class);
                                        taggedItemIntent.putExtra(PrefKeys.tagId, selectedItem.tagId);
                                        taggedItemIntent.putExtra(PrefKeys.tagName, selectedItem.tagName);
                                        startActivity(taggedItemIntent);
                                    }
                                }
                            });

                            // The position is stored as a string on the checkbox, and the click
                            // listener parses it back to find the TagItem to toggle.
                            checkBox.setTag(String.valueOf(position));
                            checkBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    try {
                                        int pos = Integer.valueOf((String) checkBox
                                                .getTag());
                                        TagItem item = tagList.get(pos);
                                        item.checked = checkBox.isChecked();
                                        // Checking or unchecking adds the item to, or removes it
                                        // from, the shared selection, which is then saved by the
                                        // OK button. The counter in the second title bar is
                                        // updated to match.
                                        if (item.checked) {
                                            AppUtils.bookmarkItems.add(item);
                                        } else {
                                            AppUtils.bookmarkItems.remove(item);
                                        }

                                        int selected = AppUtils.bookmarkItems.size();
                                        titleBar2
                                                .setText(AppUtils.resources.getString(R.string.txt_selected)
                                                        + selected);
                                    } catch (Exception ex) {
                                        String errorMessage = ex.getMessage();
                                        Toast.makeText(getApplicationContext(), errorMessage,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                            // The listener is set before setChecked, but a programmatic setChecked
                            // does not fire an OnClickListener, so binding never changes the
                            // selection.
                            checkBox.setChecked(item.checked);
                            TextView tv = (TextView) rowView.findViewById(R.id.list_text);
                            tv.setOnClickListener(new TextView.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        final View parentView = (View) v.getParent();
                                        // A plain tap on a label opens that tag as a new level
                                        // only when it has child tags. Checking a tag is left to
                                        // the checkbox.
                                        int pos = listView.getPositionForView(parentView);
                                        TagItem selectedItem = tagAdapter.getItem(pos);
                                        if (selectedItem == null)
                                            return;
                                        // see if there are any child tags
                                        // of this tag
                                        int numChildren = AppUtils.bookmarkStore.countItems(selectedItem.tagId, true);
                                        // if no child tags, no point in calling
                                        // tagedit is recursive mode
                                        if (numChildren == 0)
                                            return;

                                        // The intent is built like the one in openParentTag, but
                                        // with this tag as the new parent and no scroll target.
                                        Intent tagIntent = new Intent(TagEdit.this.context,
                                                TagEdit.class);
                                        tagIntent.putExtra(PrefKeys.tagEditNoteId, noteId);
                                        tagIntent.putExtra(PrefKeys.recursiveCall, true);
                                        tagIntent.putExtra(PrefKeys.tagEditParentTagId,
                                                selectedItem.tagId);
                                        tagIntent.putExtra(PrefKeys.tagEditTagsMode, editTagsMode ? 1
                                                : 0);
                                        // close all other activities
                                        tagIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(tagIntent);
                                    } catch (Exception ex) {
                                        String errorMessage = ex.getMessage();
                                        Toast.makeText(getApplicationContext(), errorMessage,
                                                Toast.LENGTH_LONG).show();
                                    }

                                }
                            });

                            return rowView;
                        }
                    };
                }

                // This stays false when the level had no tags on the first load, and the list is
                // left without an adapter.
                if (tagAdapter != null)
                    setListAdapter(tagAdapter);

                ListView lv = getListView();
                lv.setItemsCanFocus(false);
                // Items are kept unfocusable so that the label, checkbox and count views inside
                // each row receive the clicks.
                lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            } else {
                tagAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            String errorMessage = "Error: " + ex.getMessage();
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    /**
     * Opens a text-input dialog and, on OK, stores the typed text as a new tag under the current
     * level, then reloads the list. Adding a tag below the root needs a second feature check.
     */
    private void showAddTagDialog() {
        if (parentTagId != 0)
            if (!AppUtils.licenseChecker.checkFeature(6745642, this.context, true))
                return;
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.dialog_add_tag_title);

        final EditText editText = new EditText(this);
        alert.setView(editText);

        alert.setPositiveButton(R.string.btn_OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // The text is stored as typed. Unlike the rename dialog, it is neither
                        // trimmed nor checked for emptiness.
                        String value = editText.getText().toString();
                        AppUtils.bookmarkStore.insertTag(value,
                                parentTagId);
                        // Calling refreshList here also creates the adapter, if this is the first
                        // tag at this level.
                        refreshList();
                        if (analytics != null) {
                            Bundle params = new Bundle();
                            params.putString("name", value);
                            analytics.logEvent(PrefKeys.createNewTag, params);
                        }
                    }
                });

        alert.setNegativeButton(R.string.btn_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        String errorMessage = "Cancel";
                        Toast.makeText(getApplicationContext(), errorMessage,
                                Toast.LENGTH_LONG).show();
                    }
                });

        AlertDialog alertDialog = alert.create();
        // The input method is forced to show, so the keyboard opens together with the dialog.
        alertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.show();

    }

    /**
     * Prefills an input with the tag's current name. A non-blank result, after trimming, renames
     * the tag in the store and reloads the list. A blank result shows a toast and leaves the tag
     * unchanged.
     */
    private void showRenameDialog(final TagItem item) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(AppUtils.resources.getString(R.string.menu_rename_item));
        final EditText input = new EditText(this);
        alert.setView(input);


        input.setText(item.tagName);
        alert.setPositiveButton(R.string.btn_OK, (dialog, whichButton) -> {
            String s = input.getText().toString().trim();
            if (!s.equals("")) {
                AppUtils.bookmarkStore.renameTag(item.tagId, s);
                // ArrayAdapter.clear empties the list the adapter wraps, which is tagList itself.
                // loadTags then refills it and notifies the adapter.
                tagAdapter.clear();
                loadTags();
            } else {
                Toast toast = Toast.makeText(this, AppUtils.resources.getString(R.string.value_empty), Toast.LENGTH_LONG);
                toast.show();
            }
        });

        alert.setNegativeButton(R.string.btn_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        alert.show();
    }

    /**
     * Asks for confirmation and then deletes the tag at the given position from the store and from
     * tagList. The position is captured when the menu opens.
     */
    private void confirmDelete(final int position) {
        final TagItem item = tagList.get(position);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.prompt_note_deletion));
        alert.setPositiveButton(AppUtils.resources.getString(android.R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        AppUtils.bookmarkStore.deleteTag(item.tagId);
                        // Only this row is removed from the in-memory list. The rest of the list
                        // is not reloaded from the store.
                        tagList.remove(position);
                        tagAdapter.notifyDataSetChanged();
                    }
                });
        alert.setNegativeButton(AppUtils.resources.getString(android.R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                });
        final TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        // The leading newline adds a blank line above the centred question.
        tv.setText("\n" + AppUtils.resources.getString(R.string.prompt_are_u_sure));
        alert.setView(tv);
        alert.create().show();
    }

    /**
     * Changes the stored tag-list text size by delta points and redraws the rows, for example from
     * 18.0 to 19.0 on one volume-up. The size is saved as a string under the same key onCreate
     * reads, so it persists for this text type.
     */
    private void changeTextSize(int delta) {
        textSize = textSize + (float) delta;

        AppUtils.prefs.edit().putString(AppUtils.resources.getString(R.string.pr_tag_list_size) + AppUtils.getDatabase().textsType, String.valueOf(textSize)).commit();
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the row holder for the row that getView is currently binding. It is reassigned on
     * every call before use.
     */
    static TagEdit.RowViews rowViews;

    /**
     * Caches the label and count views of a row, so recycled rows skip the findViewById lookups
     * for them.
     */
    static class RowViews {
        TextView label;
        TextView countView;
    }
}
