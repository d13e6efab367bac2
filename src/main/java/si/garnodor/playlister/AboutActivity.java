/*
 * Shows the program information screen: it applies the saved locale, hides the action bar, fills
 * the version text from the package manager and makes the logo open a web page in another app. The
 * version lookup and the link launch each catch their own exceptions, so a failure only leaves the
 * version blank or logs the error.
 */
package si.garnodor.playlister;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import si.garnodor.playlister.util.Util;

/**
 * This is program information screen.
 */
public class AboutActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Util.setLocale(this.getApplicationContext());
	setTitle(R.string.title_activity_about);
	setContentView(R.layout.activity_about);

	ActionBar actionBar = getActionBar();
	actionBar.hide();


	// Stays empty if the package lookup fails, so the version text is then cleared rather than
	// left at the layout's default.
	String version = "";
	try {
	    PackageInfo pInfo = getPackageManager().getPackageInfo(
		    getPackageName(), 0);
	    version = pInfo.versionName;
	} catch (Exception e) {
	    e.printStackTrace();
	}

	TextView textVersion = (TextView) findViewById(R.id.textVersion);
	if (textVersion != null) {
	    textVersion.setText(version);
	}
	
    ImageView imageFrozenUnicornLogo = (ImageView) findViewById(R.id.imageFrozenUnicornLogo);
       imageFrozenUnicornLogo.setOnClickListener(this);

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
	super.onResume();
	// Locale is reapplied on each resume so the title text is read in the current language.
	Util.setLocale(this.getApplicationContext());
	setTitle("  "
		+ this.getResources().getText(R.string.title_activity_about));
    }

    @Override
    public void onClick(View v) {
    	// The id check makes clicks from any other view do nothing.
    	if (R.id.imageFrozenUnicornLogo == v.getId()) {
		Intent myIntent = new Intent(Intent.ACTION_VIEW,
			Uri.parse("http://www.studio.example/"));
		try {
		    Util.startActivity(v.getContext(), myIntent,
			    R.string.error_browser_app_not_found);
		} catch (Exception e) {
		    // A failed launch is logged, and the screen stays open.
		    Log.e("AboutActivity.onClick", Util.getStackTrace(e));
		}
    	}
    }

}
