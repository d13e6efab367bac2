package si.garnodor.playlister;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import si.garnodor.playlister.util.Util;

/**
 * This class opens new Folder dialog and enables navigation into sub-folders.
 * Returns the folder selected via SharedPreferences prefMediaPath string.
 */
public class OpenFolderActivity extends Activity implements View.OnClickListener,
	AdapterView.OnItemClickListener {

    ListView LvList;
    Button BtnOK, BtnCancel;
    ArrayList<String> listItems = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    String currentPath = null;
    String startPath = null;
    String selectedFilePath = null;
    String selectedFileName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_open_folder);
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	try {
	    LvList = (ListView) findViewById(R.id.LvList);
	    BtnOK = (Button) findViewById(R.id.BtnOK);
	    BtnCancel = (Button) findViewById(R.id.BtnCancel);

	    LvList.setOnItemClickListener(this);
	    BtnOK.setOnClickListener(this);
	    BtnCancel.setOnClickListener(this);

	    // The start folder in the canonical form that setCurrentPath gives; onBackPressed compares
	    // currentPath against it to decide when to leave.
	    setCurrentPath(Environment.getExternalStorageDirectory()
		    .getAbsolutePath() + "/");
	    startPath = currentPath;
	} catch (Exception e) {

	    Log.e("OpenFolderActivity.onCreate", Util.getStackTrace(e));

	}
    }

    @Override
    public void onResume() {
	super.onResume();
	Util.setLocale(this.getApplicationContext());
	setTitle("  "
		+ this.getResources().getText(
			R.string.title_activity_open_folder));
    }

    /**
     * Sets the path into listbox.
     * 
     * @param path
     *            String
     */
    void setCurrentPath(String path) {
	ArrayList<String> folders = new ArrayList<String>();
	try {
	    // Canonical form folds "../" entries, e.g. "/a/b/../" becomes "/a/", and the root stays "/".
	    // If this throws, currentPath keeps its previous value.
	    currentPath = new File(path).getCanonicalPath().replaceAll("/$", "") + "/";
	} catch (Exception e) {
	    Log.e("OpenFolderActivity.setCurrentPath", Util.getStackTrace(e));
	}

	// Lists the path as given, not the canonical one; listFiles returns null for an unreadable or
	// non-directory path, leaving only "../" or nothing.
	File[] allEntries = new File(path).listFiles();

	if (allEntries != null) {
	    for (int i = 0; i < allEntries.length; i++) {
		File e = allEntries[i];
		if (e.isDirectory()) {
		    folders.add(e.getName());
		}
	    }
	}

	try {
	    // Case-insensitive, so "music" sorts before "Pictures".
	    Collections.sort(folders, new Comparator<String>() {

		@Override
		public int compare(String s1, String s2) {
		    return s1.compareToIgnoreCase(s2);
		}
	    });
	} catch (Exception e) {

	}

	listItems.clear();

	// "../" is left out only at the filesystem root "/".
	if (!"/".equals(currentPath)) {
	    listItems.add("../");
	}

	// The trailing "/" marks an entry as a folder; onItemClick acts only on entries ending in it.
	for (int i = 0; i < folders.size(); i++)
	    listItems.add(folders.get(i) + "/");

	adapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_list_item_1, listItems);

	adapter.notifyDataSetChanged();
	LvList.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
	// Back climbs one level per press until the start folder or the root is reached, then closes.
	// For example, "/x/Music/" goes to "/x/".
	if (!currentPath.equals(startPath) && new File(currentPath).getParent() != null) {
	    setCurrentPath(new File(currentPath).getParent() + "/");

	} else
	    super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
	if (R.id.BtnOK == v.getId()) {

	    SharedPreferences sharedPref = PreferenceManager
		    .getDefaultSharedPreferences(this);

	    SharedPreferences.Editor editor = sharedPref.edit();
	    // The chosen folder goes back through the default preferences, not an activity result, and
	    // always ends in "/".
	    editor.putString("prefMediaPath", currentPath);
	    editor.commit();

	    finish();
	} else if (R.id.BtnCancel == v.getId()) {
	    finish();
	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	String entryName = (String) parent.getItemAtPosition(position);
	// only folders
	if (entryName.endsWith("/")) {

	    // Entry names carry their own "/", so plain concatenation gives a valid path; "../" is
	    // folded by setCurrentPath.
	    setCurrentPath(currentPath + entryName);
	    setTitle(getResources().getString(R.string.title_activity_open_folder) + " - " + currentPath);
	}
    }
}
