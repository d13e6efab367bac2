/*
 * Robolectric tests of saving and loading playlists through the file chooser dialog, and of
 * XmlHandler's round trip of an object with primitives, a constant and a list. Before each test
 * two songs of 200 and 100 seconds are cached, and a lists folder is made in external storage,
 * where the chooser starts. Helpers find views by type in a dialog's view tree, tap list entries
 * by their shown names and press dialog buttons. The main looper idles after each step so the work
 * it posts has run.
 */
package si.garnodor.playlister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import si.garnodor.lib.xml.XmlHandler;
import si.garnodor.playlister.objects.Mp3Data;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFileTest {

	private PlayListerActivity activity;
	private File folder;

	@Before
	public void startWithTwoSongs() throws Exception {
		Songs.cache(Songs.song(1, "Alpha", "Ann", "Rock", 200000), Songs.song(2, "Beta", "Bob", "Jazz", 100000));
		folder = new File(Environment.getExternalStorageDirectory(), "lists");
		// mkdirs returns true only if it creates the folder, so the folder must not exist before
		// the test.
		assertTrue(folder.mkdirs());
		activity = Songs.start();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the chooser from the menu and taps the entries with these names. */
	private AlertDialog choose(int menuItem, String... names) {
		shadowOf(activity).clickMenuItem(menuItem);
		Songs.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (String name : names) {
			ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
			// A name not in the list leaves position at -1; if a name appears twice, the last
			// match wins.
			int position = -1;
			for (int i = 0; i < list.getCount(); i++) {
				if (name.equals(list.getItemAtPosition(i))) {
					position = i;
				}
			}
			list.performItemClick(null, position, position);
			Songs.idle();
		}
		return dialog;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Songs.idle();
	}

	@Test
	public void aSavedPlaylistLoadsBack() throws Exception {
		Songs.click(activity, "addAllButton");

		AlertDialog save = choose(R.id.action_save_playlist, "lists/");
		// The save dialog's name field starts as playlist.xml, and tapping lists/ enters that
		// folder, whose canonical path becomes the title.
		assertEquals("playlist.xml", find(save.getWindow().getDecorView(), EditText.class).getText().toString());
		assertEquals(folder.getCanonicalPath(), shadowOf(save).getTitle().toString());
		press(save, DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(folder, "playlist.xml").exists());

		Songs.click(activity, "removeAllButton");
		// Cancelling a load after picking the file changes nothing, so the playlist stays empty.
		press(choose(R.id.action_load_playlist, "lists/", "playlist.xml"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, Songs.playlist(activity).getCount());

		// Entering lists/, going up with ../ and entering it again checks that the walk comes back
		// to the same folder before the file is picked.
		AlertDialog load = choose(R.id.action_load_playlist, "lists/", "../", "lists/", "playlist.xml");
		press(load, DialogInterface.BUTTON_POSITIVE);

		assertEquals("Alpha,Beta", Songs.titles(Songs.playlist(activity)));
		assertEquals(Songs.uri(2), Songs.playlist(activity).getItem(1).getUri());
		// The status shows two songs and 5 m, since 200 s plus 100 s is 300 s, or five minutes.
		assertEquals("2 | 5 m", Songs.status(activity));
	}

	@Test
	public void anEmptyPlaylistIsNotSaved() {
		// Saving an empty playlist only shows a toast, and no file is written in the start folder.
		press(choose(R.id.action_save_playlist), DialogInterface.BUTTON_POSITIVE);

		assertEquals("Playlist contains no songs.", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "playlist.xml").exists());
	}

	/** An object as XmlHandler saves it: a constant, primitive fields and a list of songs. */
	public static class Shelf {
		/**
		 * The static final constant sits among the fields and loading must still succeed; only the
		 * instance fields are compared afterwards.
		 */
		public static final String KIND = "shelf";
		private int count;
		private float rating;
		private boolean open;
		private List<Mp3Data> songs;
	}

	@Test
	public void anObjectWithAListPrimitivesAndAConstantLoadsBack() throws Exception {
		Shelf shelf = new Shelf();
		shelf.count = 2;
		shelf.rating = 4.5f;
		shelf.open = true;
		shelf.songs = Arrays.asList(Songs.song(1, "Alpha", "Ann", "Rock", 200000), Songs.song(2, "Beta", "Bob", "Jazz", 100000));
		String file = new File(folder, "shelf.xml").getPath();
		XmlHandler.saveXml(activity, shelf, file);

		Shelf loaded = (Shelf) XmlHandler.loadXml(activity, Shelf.class, file);
		assertEquals(2, loaded.count);
		// The float is compared with zero tolerance, so 4.5 must come back exactly.
		assertEquals(4.5f, loaded.rating, 0);
		assertTrue(loaded.open);
		assertEquals(2, loaded.songs.size());
		assertEquals("Beta", loaded.songs.get(1).getTitle());
		// A nested song's URI must come back as well as its title.
		assertEquals(Songs.uri(2), loaded.songs.get(1).getUri());
	}
}
