/*
 * Drives the contextual action mode for multi-selecting rows of the notes list: each check or
 * uncheck adds or removes the row's item in the shared AppUtils.downloadQueue, and the menu
 * actions then work on that queue. Cut moves the selection into AppUtils.loadedBooks as a
 * clipboard and records the current tag as its source, rename edits one folder's title through a
 * dialog, and delete removes folders as tags and other items as notes through
 * AppUtils.bookmarkStore. The actionInProgress flag tells onDestroyActionMode whether an action
 * still owns the queue, so the queue is only cleared on a plain exit from the mode.
 */
package com.syvero.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Contextual action callback for multi-selection of items in the user-notes folder list.
 */
class MultiChoiceCallback implements AbsListView.MultiChoiceModeListener {
    final UserNotesActivity activity;
    /**
     * True while a menu action is running; reset at the end of cut and delete, and by the rename
     * dialog's cancel button.
     */
    boolean actionInProgress;

    MultiChoiceCallback(final UserNotesActivity activity) {
        this.activity = activity;
        this.actionInProgress = false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode,
                                       final MenuItem item) {
        try {
            final int itemId = item.getItemId();
            // Raised before branching so that a mode teardown caused by the action leaves the
            // selection queue alone.
            actionInProgress = true;
            if (itemId == R.id.folder_menu_cut) {
                // Snapshot of the current selection, taken before any list or queue state is reset
                // below.
                final ArrayList<SearchResult> selected = new ArrayList<>(AppUtils.downloadQueue);
                activity.listView.clearChoices();
                for (int i = 0; i < activity.listView.getCount(); i++) {
                    activity.listView.setItemChecked(i, false);
                }

                // mark the directory as last source
                AppUtils.lastChecked = activity.tagId;

                // Created on first use so the clear and add calls below always have a list.
                if (AppUtils.loadedBooks == null)
                    AppUtils.loadedBooks = new ArrayList<>();

                AppUtils.loadedBooks.clear(); // use this variable as clipboard

                for (int i = 0; i < selected.size(); i++)
                    AppUtils.loadedBooks.add(selected.get(i));

                // The selection now lives in the clipboard, so the queue is emptied.
                AppUtils.downloadQueue.clear();
                activity.updatePasteBar();
                actionInProgress = false;
            }

            // Rename is only made visible when exactly one folder is checked, so the first queued
            // item is that folder.
            if (itemId == R.id.folder_menu_rename) {
                // get the first selected item
                final SearchResult info = AppUtils.downloadQueue.get(0);

                if (info == null)
                    return true;

                // compose dialog for entering new title
                final AlertDialog.Builder alert = new AlertDialog.Builder(activity.appContext);

                alert.setTitle(AppUtils.resources.getString(R.string.menu_rename_item));

                final EditText input = new EditText(activity.appContext);
                alert.setView(input);
                input.setText(info.text);

                // The OK handler receives the input field, the item and the action mode so it can
                // apply the new title and end the mode.
                alert.setPositiveButton(R.string.btn_OK, new RenameClickListener(this, input, info, mode));

                alert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The flag stays raised while the dialog is open; cancelling lowers it so
                        // a later exit from the mode clears the queue.
                        actionInProgress = false;
                    }
                });

                alert.show();
            }

            if (itemId == R.id.folder_menu_delete) { // delete
                for (int i = 0; i < AppUtils.downloadQueue.size(); i++) {
                    SearchResult toDelete = AppUtils.downloadQueue.get(i);

                    // Type 8 items are folders and are removed as tags; type 9 items are skipped;
                    // everything else is removed as a note.
                    if (toDelete.itemType == 8) { // folder
                        AppUtils.bookmarkStore.deleteTag(toDelete.id);
                    } else if (toDelete.itemType != 9)
                        AppUtils.bookmarkStore.deleteNote(toDelete.id);
                }

                // The list is reloaded before the queue is emptied; the flag is lowered before
                // finish, so the destroy callback may clear the already empty queue.
                activity.refreshList();
                AppUtils.downloadQueue.clear();
                actionInProgress = false;
                mode.finish();
            }
        } catch (final Exception e) {
            // Any failure is only printed, and the click is still reported as handled.
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        final MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.folder_selection_menu, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {
        // Skipped while an action owns the queue, so a mode teardown during an action does not
        // discard its selection.
        if (!actionInProgress && AppUtils.downloadQueue != null)
            AppUtils.downloadQueue.clear();
    }

    @Override
    public void onItemCheckedStateChanged(final ActionMode mode,
                                          final int position, final long id, final boolean checked) {
        try {
            // The position indexes activity.items directly, so that list must match the rows
            // shown.
            final SearchResult info = activity.items.get(position);

            // items of type 9 cannot be selected
            if (info.itemType == 9)
                return;

            if (AppUtils.downloadQueue == null)
                AppUtils.downloadQueue = new ArrayList<>();

            // Unchecking removes the first entry equal to this item.
            if (checked)
                AppUtils.downloadQueue.add(info);
            else
                AppUtils.downloadQueue.remove(info);

            // as for rename, show toolbar entry only if one folder is checked
            final int totalChecked = AppUtils.downloadQueue.size();
            mode.setTitle(AppUtils.resources.getString(R.string.txt_selected)
                    + totalChecked);
            // Example: one folder checked gives size 1 and type 8, so rename is shown; checking a
            // note as well makes the size 2 and hides it.
            final boolean visibleRenameMenu = totalChecked == 1
                    && AppUtils.downloadQueue.get(0).itemType == 8;
            mode.getMenu().findItem(R.id.folder_menu_rename).setVisible(visibleRenameMenu);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        // Returning false reports that the menu was not changed during prepare.
        return false;
    }
}
