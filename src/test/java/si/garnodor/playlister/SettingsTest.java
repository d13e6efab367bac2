/*
 * Checks three screens reached from the app: the settings list opened from the main menu, the
 * folder chooser that walks external storage and stores the chosen folder under prefMediaPath, and
 * the about screen with its logo link. Robolectric's external storage directory and package
 * manager stand in for a device, so the tests create folders there and register intent resolvers
 * themselves. The chooser is driven by the text of its list entries, where folders end in "/" and
 * "../" goes up one level.
 */
package si.garnodor.playlister;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsFromTheMenuOfferTheMediaFolderAndTheLanguage() {
		PlayListerActivity main = Songs.start();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		// The menu starts the settings screen for a result, and the same intent is then used to
		// build that screen.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(UserSettingActivity.class.getName(), intent.getComponent().getClassName());

		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class, intent).setup().get();
		ListView list = settings.getListView();
		// Only two preferences are listed, the media folder and the language, and "en" is the only
		// language offered.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("prefMediaPath", ((Preference) list.getAdapter().getItem(0)).getKey());
		ListPreference language = (ListPreference) list.getAdapter().getItem(1);
		assertEquals("key_language", language.getKey());
		assertArrayEquals(new CharSequence[] {"en"}, language.getEntryValues());

		// Clicking the media folder row opens the folder chooser rather than an edit dialog.
		list.performItemClick(null, 0, 0);
		assertEquals(OpenFolderActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Reads every row of the chooser's list as a string, in display order.
	 */
	private static List<String> entries(OpenFolderActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.LvList);
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			entries.add((String) list.getItemAtPosition(i));
		}
		return entries;
	}

	private static void tap(OpenFolderActivity activity, String entry) {
		ListView list = (ListView) activity.findViewById(R.id.LvList);
		// Finds the row by its text and uses its position as the row id too.
		int position = entries(activity).indexOf(entry);
		list.performItemClick(null, position, position);
	}

	@Test
	public void theFolderChooserWalksFoldersAndStoresTheChosenOne() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		assertTrue(new File(root, "Music/Rock").mkdirs());
		// The root gets one nested folder and one plain file, and only the folder is expected to
		// be listed.
		assertTrue(new File(root, "song.mp3").createNewFile());
		// The chooser builds its title and the stored value from the canonical path with a
		// trailing slash.
		String start = root.getCanonicalPath() + "/";
		OpenFolderActivity activity = Robolectric.buildActivity(OpenFolderActivity.class).setup().get();

		assertTrue(entries(activity).contains("Music/"));
		assertFalse(entries(activity).contains("song.mp3"));
		tap(activity, "Music/");
		// Inside a folder, "../" is listed first, followed by the subfolders.
		assertEquals("[../, Rock/]", entries(activity).toString());
		tap(activity, "Rock/");
		assertEquals("Choose folder - " + start + "Music/Rock/", activity.getTitle().toString());
		tap(activity, "../");
		assertEquals("[../, Rock/]", entries(activity).toString());
		// Back goes up one folder while the chooser is below its start folder, and only at the
		// start folder does it finish the screen.
		activity.onBackPressed();
		assertTrue(entries(activity).contains("Music/"));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		activity = Robolectric.buildActivity(OpenFolderActivity.class).setup().get();
		tap(activity, "Music/");
		// Cancel finishes the screen without writing prefMediaPath.
		activity.findViewById(R.id.BtnCancel).performClick();
		assertTrue(activity.isFinishing());
		assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("prefMediaPath", null));

		activity = Robolectric.buildActivity(OpenFolderActivity.class).setup().get();
		tap(activity, "Music/");
		activity.findViewById(R.id.BtnOK).performClick();
		assertTrue(activity.isFinishing());
		// OK stores the folder that is currently open, as its canonical path with a trailing
		// slash.
		assertEquals(start + "Music/", PreferenceManager.getDefaultSharedPreferences(activity).getString("prefMediaPath", null));
	}

	@Test
	public void backClosesTheChooserAtALinkedStartFolderAndAtTheRoot() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		assertTrue(new File(storage, "Music").mkdirs());
		// The storage directory is reached through a symbolic link named sdcard, so the start path
		// and its canonical path differ; Back must still close the chooser at the start folder.
		Path link = Files.createSymbolicLink(storage.toPath().resolveSibling("sdcard"), storage.toPath());
		ShadowEnvironment.setExternalStorageDirectory(link);
		OpenFolderActivity activity = Robolectric.buildActivity(OpenFolderActivity.class).setup().get();
		tap(activity, "Music/");
		activity.onBackPressed();
		assertTrue(entries(activity).contains("Music/"));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		activity = Robolectric.buildActivity(OpenFolderActivity.class).setup().get();
		// Climbs with "../" until the current path has no parent, which is the file system root.
		while (new File(activity.currentPath).getParent() != null) {
			tap(activity, "../");
		}
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndTheLogoOpensTheWebPage() {
		// Granting the permission first means the start makes no permission request.
		shadowOf(Songs.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PlayListerActivity main = Songs.start();
		shadowOf(main).clickMenuItem(R.id.action_about);
		Intent intent = shadowOf(main).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.textVersion)).getText().toString());

		about.findViewById(R.id.imageFrozenUnicornLogo).performClick();
		// When no activity can handle the link, the logo click shows a toast and starts nothing.
		assertEquals("No browser app found.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(about).getNextStartedActivity());

		Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://www.studio.example/"));
		// Registering a resolver for the view intent makes the link resolvable, and the next click
		// starts an activity with the same data.
		shadowOf(about.getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
		about.findViewById(R.id.imageFrozenUnicornLogo).performClick();
		assertEquals(view.getData(), shadowOf(about).getNextStartedActivity().getData());
	}
}
