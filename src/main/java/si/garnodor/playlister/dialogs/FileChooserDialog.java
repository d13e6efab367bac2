package si.garnodor.playlister.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import si.garnodor.playlister.R;
import si.garnodor.playlister.util.Util;

/**
 * A dialog that walks the folders, starting in the external storage folder, and hands the full path
 * of the chosen file to its listener on OK. "FileOpen" takes an existing file on a tap, "FileSave"
 * takes the name typed in its name field, which shows Default_File_Name at first.
 */
public class FileChooserDialog {

	public interface SimpleFileDialogListener {
		void onChosenDir(String chosenDir);
	}

	public String Default_File_Name = "";

	private final Context context;
	private final boolean saving;
	private final SimpleFileDialogListener listener;
	private final List<String> entries = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private EditText nameText;
	private AlertDialog dialog;
	private String currentDir;
	private String chosenFile;

	public FileChooserDialog(Context context, String mode, SimpleFileDialogListener listener) {
		this.context = context;
		this.saving = "FileSave".equals(mode);
		this.listener = listener;
	}

	public void chooseFile_or_Dir() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (saving) {
			nameText = new EditText(context);
			nameText.setSingleLine();
			nameText.setText(Default_File_Name);
			layout.addView(nameText);
		}
		ListView list = new ListView(context);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, entries);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String entry = entries.get(position);
				// Folders end in "/"; "../" is folded by showFolder.
				if (entry.endsWith("/")) {
					showFolder(new File(currentDir, entry));
				} else if (!saving) {
					chosenFile = entry;
					dialog.setTitle(new File(currentDir, entry).getAbsolutePath());
				}
			}
		});
		layout.addView(list);

		dialog = new AlertDialog.Builder(context)
				.setView(layout)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						String name = saving ? nameText.getText().toString().trim() : chosenFile;
						// Nothing is handed on while no file is chosen or named.
						if ((name != null) && (name.length() > 0)) {
							listener.onChosenDir(new File(currentDir, name).getAbsolutePath());
						}
					}
				})
				.setNegativeButton(R.string.button_cancel, null)
				.create();
		showFolder(Environment.getExternalStorageDirectory());
		dialog.show();
	}

	/**
	 * Lists "../" (except at the root), then the folders, then the files, each group sorted without
	 * regard to case.
	 */
	private void showFolder(File folder) {
		try {
			currentDir = folder.getCanonicalPath();
		} catch (Exception e) {
			Log.e("FileChooserDialog.showFolder", Util.getStackTrace(e));
			currentDir = folder.getAbsolutePath();
		}
		chosenFile = null;
		List<String> folders = new ArrayList<String>();
		List<String> files = new ArrayList<String>();
		File[] all = new File(currentDir).listFiles();
		if (all != null) {
			for (File f : all) {
				if (f.isDirectory()) {
					folders.add(f.getName() + "/");
				} else {
					files.add(f.getName());
				}
			}
		}
		Collections.sort(folders, String.CASE_INSENSITIVE_ORDER);
		Collections.sort(files, String.CASE_INSENSITIVE_ORDER);
		entries.clear();
		if (!"/".equals(currentDir)) {
			entries.add("../");
		}
		entries.addAll(folders);
		entries.addAll(files);
		adapter.notifyDataSetChanged();
		dialog.setTitle(currentDir);
	}
}
