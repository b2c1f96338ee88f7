/*
 * Hosts the library layout and passes font-size changes to the library fragment, which registers
 * itself through setFragment once its own setup is done. Depending on a preference, the volume
 * keys either go to the system or grow and shrink the list text of the fragment's visible tab. A
 * second preference reverses the direction of the keys.
 */
package com.syvero.reader;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.compare.UiUtils;

public class cLibraryAct extends AppCompatActivity  {

    /**
     * Stays null until the fragment calls setFragment; changeFontSize and the volume-key handling
     * need it to be set first.
     */
    cLibraryFragment libraryFragment;

    public void setFragment(cLibraryFragment fragment) {
        libraryFragment = fragment;
    }

    public void changeFontSize(int size) {
        libraryFragment.changeListFontSize(size);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int action = event.getAction();
        int keyCode = event.getKeyCode();

        String volumeKeys = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_use_volume_key),"pagefont");

        if(volumeKeys.equals("volume")){
            return super.dispatchKeyEvent(event);
        }

        else {
            // For example, a stored value of "no" gives 1, so volume up grows the text by 1 and
            // volume down shrinks it by 1; any other value swaps the two keys.
            int up_down = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_volume_key), "no").equals("no") ? 1 : -1;
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Volume up acts on release and volume down on press; both keys are consumed
                    // on every action, so the system volume stays unchanged.
                    if (action == KeyEvent.ACTION_UP) {
                        libraryFragment.changeListFontSize(up_down);
                    }
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (action == KeyEvent.ACTION_DOWN) {
                        libraryFragment.changeListFontSize(-up_down);
                    }
                    return true;
                default:
                    return super.dispatchKeyEvent(event);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure to theme or inflate the layout is shown as a toast and reported, instead of
        // stopping the activity.
        try {
            AppUtils.applyThemeFromPrefs(this);
            setContentView(R.layout.activity_library);
        }  catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            ErrorReporter.reportError(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UiUtils.applyTheme(this);
    }


}
