/*
 * Hosts the search results screen and, unless preferences say otherwise, makes the volume keys
 * change the text size of the registered search fragment instead of the volume. The fragment must
 * call setSearchFragment before a volume key arrives.
 */
package com.syvero.reader;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;

public class aSearchResultsActivity extends AppCompatActivity {

    //hold the active search fragment
    private aSearchFragment searchFragment;

    public void setSearchFragment(aSearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        //check value from preferences, could be 'pagefont'
        String pagekey = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_use_volume_key), "pagefont");
        if (pagekey.equals("volume")) {
            //use volume key for volume
            return super.dispatchKeyEvent(event);
        }

        String volKey = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_volume_key), "no");
        // With the default "no", volume up passes 1 and volume down passes -1; any other value
        // reverses the signs.
        int varid = volKey.equals("no") ? 1 : -1;

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume up acts on key release and volume down on key press. Both keys are
                // consumed either way, so the system volume is left alone.
                if (action == KeyEvent.ACTION_UP) {
                    searchFragment.changeTextSize(varid);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    searchFragment.changeTextSize(-varid);
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            //apply theme before super.onCreate
            AppUtils.applyThemeFromPrefs(this);

            super.onCreate(savedInstanceState);

            //verify licence
            if (!AppUtils.licenseChecker.checkFeature(6745624, this, true)) {
                finish();
            }

            setContentView(R.layout.activity_search_results);
        } catch (Exception e) {
            // Errors during setup are printed, not rethrown.
            e.printStackTrace();
        }
    }
}
