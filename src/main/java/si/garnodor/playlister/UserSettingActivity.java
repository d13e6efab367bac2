package si.garnodor.playlister;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: the media folder (prefMediaPath), chosen in OpenFolderActivity, and the
 * language (key_language) that Util.setLocale reads.
 */
public class UserSettingActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	addPreferencesFromResource(R.xml.settings);
    }
}
