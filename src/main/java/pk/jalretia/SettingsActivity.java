/*
 * Hosts SettingsFragment as the whole content of the window.
 */
package pk.jalretia;

import android.app.Activity;
import android.os.Bundle;

/**
 * 設定画面.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the fragment by itself, so it is added only
        // on first creation to avoid a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
