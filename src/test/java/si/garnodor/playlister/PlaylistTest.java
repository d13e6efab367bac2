/*
 * Drives the main screen's library and playlist lists through the Songs helpers, starting from a
 * cached library of three songs, and checks the playlist's titles, the cleared selection and the
 * status line of song count and total time. The @Before method writes the cache before
 * Songs.start, because the activity reads it when it starts; each test then gets a fresh activity.
 */
package si.garnodor.playlister;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	private PlayListerActivity activity;

	@Before
	public void startWithThreeSongs() throws Exception {
		// The lengths are 200000 ms (3 m 20 s), 100000 ms (1 m 40 s) and 3600000 ms (1 h), so
		// every sum below can be checked by hand.
		Songs.cache(Songs.song(1, "Alpha", "Ann", "Rock", 200000), Songs.song(2, "Beta", "Bob", "Jazz", 100000),
				Songs.song(3, "Gamma", "Gil", "Pop", 3600000));
		activity = Songs.start();
	}

	@Test
	public void selectedSongsAreAddedAndRemoved() {
		ListView library = Songs.libraryView(activity);
		Songs.tap(library, 0);
		Songs.tap(library, 2);
		// Tapping Beta a second time unselects it, so the add below expects only Alpha and Gamma.
		Songs.tap(library, 1);
		Songs.tap(library, 1);
		Songs.click(activity, "addButton");
		assertEquals("Alpha,Gamma", Songs.titles(Songs.playlist(activity)));
		assertEquals(0, Songs.library(activity).getSelectedCount());
		// Alpha plus Gamma is 200000 + 3600000 = 3800000 ms, shown as 1 h 3 m 20 s.
		assertEquals("2 | 1 h 3 m 20 s", Songs.status(activity));

		Songs.tap(Songs.playlistView(activity), 0);
		Songs.click(activity, "removeButton");
		assertEquals("Gamma", Songs.titles(Songs.playlist(activity)));
		// Gamma alone is 3600000 ms, and the zero minutes and seconds are left out of "1 h".
		assertEquals("1 | 1 h", Songs.status(activity));
		assertEquals("Alpha,Beta,Gamma", Songs.titles(Songs.library(activity)));
	}

	@Test
	public void addAllLongTapAndRemoveAll() {
		// A long tap adds a song straight away, with no selection and no add button.
		Songs.longTap(Songs.libraryView(activity), 1);
		assertEquals("Beta", Songs.titles(Songs.playlist(activity)));
		assertEquals("1 | 1 m 40 s", Songs.status(activity));

		Songs.click(activity, "addAllButton");
		// Add all appends the whole library after Beta and allows duplicates: 100000 + 200000 +
		// 100000 + 3600000 = 4000000 ms, which is 1 h 6 m 40 s.
		assertEquals("Beta,Alpha,Beta,Gamma", Songs.titles(Songs.playlist(activity)));
		assertEquals("4 | 1 h 6 m 40 s", Songs.status(activity));

		Songs.click(activity, "removeAllButton");
		assertEquals(0, Songs.playlist(activity).getCount());
		// An empty playlist leaves the time text empty.
		assertEquals("0 | ", Songs.status(activity));
	}

	@Test
	public void addOrRemoveWithoutSelectionSaysSo() {
		Songs.click(activity, "addButton");
		assertEquals("No songs selected for adding to playlist.", ShadowToast.getTextOfLatestToast());
		Songs.click(activity, "removeButton");
		assertEquals("No songs selected for removing from playlist.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Songs.playlist(activity).getCount());
	}
}
