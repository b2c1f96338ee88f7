/*
 * Lists the user's tags with a count for each, loaded from the bookmark store and sorted by name,
 * using an ArrayAdapter whose rows take their text size from shared preferences. refresh is the
 * common path: it rereads the size, calls loadTags to rebuild the tags field from a store cursor,
 * then creates or refills the adapter. Adding, renaming, deleting, resizing and restarting all end
 * by calling refresh. Tapping a tag opens TaggedItemList, and a long press offers rename and
 * delete. The scroll position is saved on pause and restored on resume.
 */
package com.syvero.reader;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.reader.userlists.TaggedItemList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TagList extends ListActivity {
    /**
     * loadTags replaces this with a new list each time. Positions in it match adapter positions
     * because refresh copies it into the adapter right after loading.
     */
    private List<TagItem> tags;
    private ListView listView;
    private Context context;
    /**
     * Created on the first refresh and reused after that. Its backing list is the tags list that
     * existed at that moment, so later lists are copied into it.
     */
    private ArrayAdapter<TagItem> adapter;
    /**
     * Row text size in scaled pixels, used by both TextViews of each row and reread from
     * preferences by refresh.
     */
    private float textSize;
    /**
     * Keeps the chosen tag so the OK listener can reach it after showRenameDialog returns.
     */
    private TagItem tagBeingRenamed;

    /**
     * Passes events through unchanged when the volume-key preference is "volume"; otherwise the
     * volume keys resize the text. A second preference sets the direction: "no" gives step 1 and
     * anything else gives -1. Up acts on key release and down on key press, and both keys return
     * true for every action, so they are consumed. Example: size 22 with step 1 plus one volume-up
     * press becomes 23, saved as "23.0".
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        final String vpref = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_use_volume_key), "volume");
        if (vpref.equals("volume")) {
            return super.dispatchKeyEvent(event);
        } else {
            int step = 1;

            if (AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_volume_key), "no").equals("no")) {
                step = 1;
            } else {
                step = -1;
            }

            String code = AppUtils.resources.getString(R.string.pr_tag_list_text_size);
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (action == KeyEvent.ACTION_UP) {
                        textSize += step;
                        // The size is saved before refresh because refresh reads it back from
                        // preferences; without the commit, the old value would return.
                        AppUtils.prefs.edit().putString(code, String.valueOf(textSize)).commit();

                        refresh();
                    }
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (action == KeyEvent.ACTION_DOWN) {

                        textSize -= step;
                        AppUtils.prefs.edit().putString(code, String.valueOf(textSize)).commit();

                        refresh();

                    }
                    return true;
                default:
                    return super.dispatchKeyEvent(event);

            }
        }
    }

    /**
     * Handles the two entries from onCreateContextMenu: 110 deletes the pressed tag from the store
     * and the adapter, and 120 opens the rename dialog. The position indexes the tags field, which
     * matches the adapter after refresh.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = info.position;

        switch (item.getItemId()) {
            case 110: {
                TagItem ti = tags.get(menuItemIndex);
                AppUtils.bookmarkStore.deleteTag(ti.tagId);
                // Removing it from the adapter drops the row at once, and refresh then reloads
                // from the store, where the tag is already gone.
                adapter.remove(ti);
                refresh();
            }

            break;
            case 120: {
                showRenameDialog(menuItemIndex);
            }
            break;

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Applies the stored theme before setContentView so the layout inflates with it, then adds the
     * divider and fills the list. Failures are only printed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AppUtils.applyThemeFromPrefs(this);
            setContentView(R.layout.main);
            this.context = this;

            this.listView = this.getListView();
            // Transparent at both ends with an opaque color in the middle, so each one-pixel
            // divider fades toward the sides.
            int[] colors = {0, 0xFF833333, 0};
            this.listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
            this.listView.setDividerHeight(1);
            this.refresh();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Adds entries with the ids that onContextItemSelected switches on, and titles the menu with
     * the pressed tag's name. If that lookup fails, the error is printed and the menu still shows
     * without a title.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.add(0, 120, 0, AppUtils.resources.getString(R.string.menu_rename_item));
        menu.add(0, 110, 0, AppUtils.resources.getString(R.string.menu_delete_item));


        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            int menuItemIndex = info.position;

            menu.setHeaderTitle(tags.get(menuItemIndex).tagName);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The single entry, id 100, is mapped to showAddTagDialog by onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            menu.add(0, 100, 0, "Add Tag");
        } catch (Exception ex) {
            String msg = "Error: " + ex.getMessage();
            Toast.makeText(getApplicationContext(),
                    msg,
                    Toast.LENGTH_LONG).show();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Passes the tapped tag's id and name under the PrefKeys names; errors appear as a long toast.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        try {
            TagItem tagItem = tags.get(position);


            Intent i = new Intent(this, TaggedItemList.class);
            i.putExtra(PrefKeys.tagId, tagItem.tagId);
            i.putExtra(PrefKeys.tagName, tagItem.tagName);

            startActivity(i);
        } catch (final Exception ex) {

            String msg = "Error: " + ex.getMessage();
            Toast.makeText(getApplicationContext(),
                    msg,
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Id 100 opens the add dialog, 139 starts TagEdit, and 140 clears tagging in the store and
     * reloads. Ids 140 and unknown ids return the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 100: {
                showAddTagDialog();
            }

            return true;
            case 140:
                AppUtils.bookmarkStore.clearTagging();
                refresh();
                break;

            case 139:
                startActivity(new Intent(this, TagEdit.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores "index,top": the first visible position and the pixel offset of its view's top edge,
     * or 0 when no child exists. Example: row 5 scrolled 12 pixels off the top is saved as
     * "5,-12".
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            int index = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();

            SharedPreferences prefs = this.getSharedPreferences("LastOpenedScreen", 0);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("LastScroll4UN- TAGLIST", index + "," + top);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reloads on return from another screen so changes made there are shown.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        refresh();
    }

    /**
     * Splits the value saved by onPause at the comma. An absent value leaves the list unscrolled,
     * and a malformed one throws inside the try and is only printed.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            SharedPreferences prefs = this.getSharedPreferences("LastOpenedScreen", 0);
            final String last = prefs.getString("LastScroll4UN- TAGLIST", "");


            if (!last.equals("")) {
                String[] parts = last.split(",");
                final int index = Integer.valueOf(parts[0]);
                final int top = Integer.valueOf(parts[1]);

                listView.setSelectionFromTop(index, top);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void reloadTags() {
        refresh();
    }

    /**
     * Rereads the size (default "22") and the tags, then creates and installs the adapter on the
     * first call or refills the existing one on later calls. Any failure, such as an unparsable
     * size, shows a long toast instead.
     */
    public void refresh() {

        try {
            this.textSize = Float.valueOf(AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_tag_list_text_size), "22"));

            loadTags();

            this.listView = this.getListView();

            if (adapter == null) {
                adapter = new ArrayAdapter<TagItem>(this, R.layout.
                        taglist_row, tags) {
                    private LinearLayout inflateRow(ViewGroup parent) {

                        LayoutInflater inflater = getLayoutInflater();

                        LinearLayout row = (LinearLayout) inflater.inflate(R.layout.taglist_row, parent, false);

                        return row;
                    }

                    // Reuses convertView when a row is recycled, otherwise inflates taglist_row.
                    // It then fills the name and count from the tags field at the same position,
                    // using the current textSize.
                    public View getView(int position, View convertView, ViewGroup parent) {

                        LinearLayout row;

                        row = convertView != null ? (LinearLayout) convertView : inflateRow(parent);
                        TagItem tagItem = tags.get(position);

                        try {
                            TextView tvtagName = (TextView) row.findViewById(R.id.tagName);
                            tvtagName.setText(tagItem.tagName);
                            tvtagName.setTextSize(textSize);


                            TextView tvtagCount = (TextView) row.findViewById(R.id.tagCount);
                            tvtagCount.setText(String.valueOf(tagItem.tagCount));
                            tvtagCount.setTextSize(textSize);


                        } catch (Exception ex) {

                            String msg = "Error: " + ex.getMessage();
                            Toast.makeText(getApplicationContext(),
                                    msg,
                                    Toast.LENGTH_LONG).show();
                        }

                        return row;
                    }
                };
                this.setListAdapter(adapter);
            } else {
                // loadTags() built a new list; copy it into the adapter's own list
                adapter.clear();
                adapter.addAll(tags);
                adapter.notifyDataSetChanged();
            }
            listView.setVisibility(View.VISIBLE);

            registerForContextMenu(listView);
        } catch (final Exception ex) {

            String msg = "Error: " + ex.getMessage();
            Toast.makeText(getApplicationContext(),
                    msg,
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The keyboard opens with the dialog. OK inserts the text exactly as typed and reloads; Cancel
     * just closes.
     */
    public void showAddTagDialog() {
        AlertDialog.Builder adialogBuilder = new AlertDialog.Builder(TagList.this);
        adialogBuilder.setTitle(R.string.dialog_add_tag_title);

        final EditText input = new EditText(TagList.this);
        adialogBuilder.setView(input);


        adialogBuilder.setPositiveButton(
                R.string.btn_OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String tagName = input.getText().toString();

                        AppUtils.bookmarkStore.insertTag(tagName, 0L);
                        refresh();
                    }
                });

        adialogBuilder.setNegativeButton(
                R.string.btn_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });


        final AlertDialog alert = adialogBuilder.create();
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alert.show();

    }

    /**
     * Builds a fresh list with the name, count and id from each cursor row; the count is read as a
     * string and parsed. String.compareTo is case-sensitive, so "Zebra" sorts before "apple". An
     * empty cursor leaves an empty, unsorted list.
     */
    public void loadTags() {
        Cursor cursor = AppUtils.bookmarkStore.queryTagsWithCount(0L);
        tags = new ArrayList<TagItem>();

        if (cursor.moveToFirst()) {

            do {

                TagItem item = new TagItem();
                item.tagName = cursor.getString(cursor.getColumnIndex(UserDataHelper.tagNameColumn));
                item.tagCount = Integer.valueOf(cursor.getString(cursor.getColumnIndex(UserDataHelper.notesCountColumn)));
                item.tagId = cursor.getInt(cursor.getColumnIndex(UserDataHelper.tagIdColumn));
                tags.add(item);

            } while (cursor.moveToNext());

            Collections.sort(tags, new Comparator<TagItem>() {
                @Override
                public int compare(TagItem lhs, TagItem rhs) {
                    return lhs.tagName.compareTo(rhs.tagName);
                }
            });
        }

        cursor.close();
    }

    /**
     * Empties the list and adapter, forces a redraw, then reloads through refresh. Exceptions are
     * only printed.
     */
    public void reset() {
        try {
            if (tags != null)
                tags.clear();

            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }

            listView.invalidateViews();
            listView.refreshDrawableState();
            this.refresh();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns at once if the license checker's checkFeature gives false. Otherwise it shows the
     * current name for editing. OK trims the input and renames the tag by id; an empty or blank
     * entry shows a toast and changes nothing.
     */
    public void showRenameDialog(int menuItemIndex) {
        try {
            if (!AppUtils.licenseChecker.checkFeature(6745628, context, true)) {
                return;
            }

            tagBeingRenamed = tags.get(menuItemIndex);
            AlertDialog.Builder builder = new AlertDialog.Builder(TagList.this);
            builder.setTitle(AppUtils.resources.getString(R.string.menu_rename_item));

            final EditText input = new EditText(TagList.this);
            builder.setView(input);
            input.setText(tagBeingRenamed.tagName);

            builder.setPositiveButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String newName = input.getText().toString().trim();
                            if (!newName.equals("")) {
                                AppUtils.bookmarkStore.renameTag(tagBeingRenamed.tagId, newName);
                                adapter.notifyDataSetChanged();
                                TagList.this.refresh();
                            } else
                                Toast.makeText(context, "Please enter something", Toast.LENGTH_LONG).show();
                        }
                    });

            builder.setNegativeButton(
                    R.string.btn_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });


            AlertDialog al = builder.create();
            al.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
