/*
 * Activity for editing a note's subject and comment, configured entirely from intent extras read
 * in onCreate, which returns the edited values to the caller through a result intent. OK stores
 * the note through the bookmark store and returns RESULT_OK, while Cancel has its own listener
 * that returns RESULT_CANCELED with only the trimmed comment. Save stores the note without closing
 * the screen, and open-text launches the display activity for the note's text. The keyboardShown
 * flag is shared by the comment field and keyboard-toggle listeners.
 */
package com.syvero.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

public class NoteEditor extends Activity implements View.OnClickListener{
    public static String SUBJECT_KEY = "Subject";
    public static String COMMENT_KEY = "Comment";
    public static String QUESTION_KEY = "ThisIsQuestion";
    /**
     * These extra names are aliases holding the same strings as the keys, so either name reads or
     * writes the same extra.
     */
    public static String EXTRA_SELECTED_TEXT = SUBJECT_KEY;
    public static String EXTRA_NOTE_COMMENT = COMMENT_KEY;
    public static String EXTRA_IS_QUESTION = QUESTION_KEY;
    GitaDatabase bookDb;
    /**
     * A value of 1 hides the question checkbox; any other value shows it and makes onClick read it
     * without a null check.
     */
    private int hideCheckBox = 0;
    /**
     * Zero means there is no stored note, so onCreate disables the save button.
     */
    private long noteId = 0;
    /**
     * Zero hides the open-text button.
     */
    private long textId = 0;
    private int action;
    private int position;
    boolean forTextSelection = false;
    private EditText subjectEdit;
    private EditText commentEdit;
    /**
     * Flipped on each keyboard-toggle press and used to choose the hide flags passed to the input
     * method.
     */
    private boolean keyboardShown = true;
    /**
     * Assigned only when hideCheckBox is not 1; otherwise it stays null.
     */
    private CheckBox questionCheckBox;
    private Context context;
    private boolean isQuestion = false;
    private String dbType;
    private String dbLang;

    @Override
    public void onClick(View v) {
        // Packs subject, comment, question flag, list position and note id into the result. If an
        // exception occurs, it is only printed and the activity stays open, because finish is
        // inside the try.
        try {
            Intent i = new Intent();
            String subject = subjectEdit.getText().toString();
            String comment = commentEdit.getText().toString();
            i.putExtra(SUBJECT_KEY, subject);
            i.putExtra(COMMENT_KEY, comment);
            if (hideCheckBox != 1) {
                i.putExtra(QUESTION_KEY, questionCheckBox.isChecked());
            } else {
                // With the checkbox hidden, the field may still be null, so the flag is added only
                // if it exists.
                if (questionCheckBox !=null) i.putExtra(QUESTION_KEY, questionCheckBox.isChecked());
            }
            i.putExtra(PrefKeys.paramIndex, position);
            i.putExtra(PrefKeys.paramNoteId, noteId);
            if (v.getId() == R.id.button_OK) {
                String subj = subjectEdit.getText().toString();
                String comm = commentEdit.getText().toString();
                // Stores the note before setResult, so the caller finds the stored note matching
                // the returned extras.
                AppUtils.bookmarkStore.updateNote(noteId, subj, comm);
                setResult(RESULT_OK, i);
            } else if (v.getId() == R.id.button_CANCEL) {
                setResult(RESULT_CANCELED, i);
            }
            finish();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppUtils.applyThemeFromPrefs(this);
            Bundle extras = getIntent().getExtras();
            // Missing int and long extras read as 0; action 2 later prefills the fields.
            action = extras.getInt("NOTEEDIT_ACTION");
            position = extras.getInt("NOTEEDIT_INDEX");
            forTextSelection = extras.getBoolean("NOTEEDIT_IS_FOR_TEXT_SELECTION", false);
            hideCheckBox = extras.getInt("NOTEEDIT_HIDE_CHBOX");
            isQuestion = extras.getBoolean("NOTEEDIT_ISQUESTION");
            noteId = extras.getLong("NOTEEDIT_NOTEID");
            textId = extras.getLong("NOTEEDIT_TEXTID");
            context = this;
            dbType = extras.getString("DBTYPE");
            dbLang = extras.getString("DBLANG");
            // May return null, which hides the open-text button below.
            bookDb = AppUtils.libraryManager.getDatabase(dbType, dbLang);

            setContentView(R.layout.noteedit);
            TextView titlebar = (TextView) findViewById(R.id.title_bar);
            String titlebar_text = extras.getString("NOTEEDIT_TITLEBAR");
            if (titlebar_text != null) titlebar.setText(titlebar_text);

            CheckBox chBox_isQuestion = (CheckBox) findViewById(R.id.ChBox_isQuestion);
            if (chBox_isQuestion != null) chBox_isQuestion.setChecked(isQuestion);
            // The checkbox is removed from layout when hideCheckBox is 1.
            chBox_isQuestion.setVisibility(hideCheckBox == 1 ? View.GONE : View.VISIBLE);

            subjectEdit = (EditText) findViewById(R.id.edit_subject);
            // Notes made from a text selection hide the subject field, although any prefilled
            // subject is still returned.
            if (forTextSelection) subjectEdit.setVisibility(View.GONE);
            commentEdit = (EditText) findViewById(R.id.edit_text);

            Button button_close = (Button)findViewById(R.id.button_CANCEL);
            button_close.setOnClickListener(new Button.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    // Cancel returns only the trimmed comment with position and note id, with no
                    // subject or question flag.
                    String comment = commentEdit.getText().toString().trim();
                    i.putExtra(COMMENT_KEY, comment);
                    i.putExtra(PrefKeys.paramIndex, position);
                    i.putExtra(PrefKeys.paramNoteId, noteId);
                    setResult(RESULT_CANCELED, i);
                    finish();
            }});

            Button button_openText = (Button)findViewById(R.id.button_openText);
            // The text can be opened only when a database was found and a text row id was given.
            if ((bookDb == null) || (textId ==0)) {
                button_openText.setVisibility(View.GONE);
            }
            button_openText.setOnClickListener(new Button.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, AppUtils.getDisplayActivityClass());
                    i.putExtra(PrefKeys.rowId,textId);
                    i.putExtra(PrefKeys.language, dbLang);
                    i.putExtra(PrefKeys.dbTypePref, dbType);
                    // The loading dialog is shown before the display activity starts.
                    AppUtils.showLoadingDialog(context);
                    startActivity(i);
                }});

            Button button_down = (Button)findViewById(R.id.button_down);
            button_down.setOnClickListener(new Button.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // Moves the cursor to the end of the comment.
                    commentEdit.setSelection(commentEdit.getText().length());
                }});

            Button button_save = (Button)findViewById(R.id.button_save);
            // Without a stored note id, there is nothing to update.
            if (noteId  ==0) button_save.setEnabled(false);
            button_save.setOnClickListener(new Button.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    String subj = subjectEdit.getText().toString();
                    String comm = commentEdit.getText().toString();
                    // Saves in place; no result is set and the editor stays open.
                    AppUtils.bookmarkStore.updateNote(noteId, subj, comm);
                }});

            commentEdit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    // InputMethodManager flag 2 is HIDE_NOT_ALWAYS and 3 adds HIDE_IMPLICIT_ONLY,
                    // chosen here by the current keyboardShown value.
                    imm.hideSoftInputFromWindow( v.getWindowToken(), (!keyboardShown ? 2 : 3));
                }
            });

            ToggleButton keyboardButton = (ToggleButton)findViewById(R.id.button_keyboard);
            keyboardButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The hide call runs only while keyboardShown is true, so the flag expression
                // evaluates to 2 there; the flag is then flipped on every press.
                if (keyboardShown && ((Activity)context).getCurrentFocus()!=null) {imm.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getApplicationWindowToken(), (!keyboardShown ? 3 : 2));}
                keyboardShown = !keyboardShown;
                }
            });

            if (hideCheckBox != 1) {
                // This is the same view as chBox_isQuestion above, now kept in a field for
                // onClick.
                questionCheckBox = (CheckBox) findViewById(R.id.ChBox_isQuestion);
                String lbl = AppUtils.resources.getString(R.string.text_checkbox_question);
                questionCheckBox.setText(lbl);
                questionCheckBox.setChecked(isQuestion);
            }

            Button button_ok = (Button)findViewById(R.id.button_OK);
            button_ok.setOnClickListener(this);
            setTitle(extras.getString("NOTEEDIT_TITLE"));
            // For action 2, the subject and comment extras prefill the fields; other actions leave
            // them empty.
            if (action == 2) {
                String subject = extras.getString("NOTEEDIT_SUBJECT");
                String comment = extras.getString("NOTEEDIT_COMMENT");
                subjectEdit.setText(subject);
                commentEdit.setText(comment);
            }
        }
        catch (Exception e) {
            // Any setup failure shows its message, and the screen remains with whatever was set up
            // before the failure.
            Toast.makeText(this, e.getMessage(),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
