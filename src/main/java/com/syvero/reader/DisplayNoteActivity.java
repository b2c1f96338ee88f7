/*
 * Shows a single note by hosting DisplayNoteFragment and passing it the note id and text taken
 * from the intent extras. Unless the volume keys are left to control volume, they change a stored
 * font-size increment. Each change rebuilds the fragment with the same arguments. Id and text are
 * saved and restored under the same keys that the extras and fragment arguments use.
 */
package com.syvero.reader;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.compare.UiUtils;

public class DisplayNoteActivity extends Activity {
	
	DisplayNoteFragment fragment;
	private long noteId;
	private String noteText;

	/**
	 * Unless the preference is "volume", both volume keys are consumed for both actions, so system
	 * volume never changes. Up acts on release and down on press. When pr_volume_key is not "no",
	 * the incrementer is -1, which reverses the direction.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent ke) {
		int action = ke.getAction();
		int keyCode = ke.getKeyCode();
		String volumeCtl = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_use_volume_key), "pagefont");
		if (volumeCtl.equals("volume")) {
			return super.dispatchKeyEvent(ke);
		}
		int incrementer = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_volume_key), "no").equals("no") ? 1 : -1; 
		switch (keyCode) {
	        case KeyEvent.KEYCODE_VOLUME_UP:
	            if (action == KeyEvent.ACTION_UP) {
	            	this.changeFontSize(incrementer);
	            }
	            return true;
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	            if (action == KeyEvent.ACTION_DOWN) {
	            	this.changeFontSize(-incrementer);
	            }
	            return true;
	        default:
	            return super.dispatchKeyEvent(ke);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
            AppUtils.applyThemeFromPrefs(this);
			setContentView(R.layout.activity_display_note);
			Bundle extras = getIntent().getExtras();
			// A missing extras bundle throws here, which leads to a toast and an error report.
			this.noteId = extras.getLong("DisplayNote_NOTEID");
			this.noteText = extras.getString("DisplayNote_TextNoAbbrev");
			this.showNoteFragment();
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			ErrorReporter.reportError(ex);
		}
	}

	/**
	 * replace swaps out any earlier fragment in the container, so repeated calls do not stack
	 * fragments.
	 */
	private void showNoteFragment() {
		Bundle args = new Bundle();
		args.putLong("DisplayNote_NOTEID", noteId);
		args.putString("DisplayNote_TextNoAbbrev", noteText);
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		fragment = new DisplayNoteFragment();
		fragment.setArguments(args);
		transaction.replace(R.id.container, fragment);
		transaction.commit();
	}

	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
		this.noteId = savedInstanceState.getLong("DisplayNote_NOTEID");
		this.noteText = savedInstanceState.getString("DisplayNote_TextNoAbbrev");
    }
	
	@Override
	public void onResume() {
		super.onResume();
		UiUtils.applyTheme(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save note id and text
		outState.putLong("DisplayNote_NOTEID", this.noteId);
		outState.putString("DisplayNote_TextNoAbbrev",  this.noteText);
	}

	/**
	 * The increment accumulates in steps of two, e.g. 0 becomes 2 and then 4, or -2 going down.
	 * commit() writes it synchronously before the fragment is rebuilt.
	 */
	private void changeFontSize(int i) {
		int newIncrement = AppUtils.prefs.getInt("NoteDisplay_fontsize_inc", 0) + i * 2;
		AppUtils.prefs.edit().putInt("NoteDisplay_fontsize_inc", newIncrement).commit();
		this.showNoteFragment();
	}

}
