/*
 * Robolectric tests of the song library in PlayListerActivity: refreshing it from the menu, a
 * first start with no cache file, and filtering with the search field. Each test prepares songs
 * through the Songs helper, starts the activity, clicks a menu item or types a query, then waits
 * or idles. It then checks the library adapter's rows, the results count text and, where one is
 * written, the cache file read back through XmlHandler. The refresh tests cache a song named Old
 * first, so a refreshed library without Old shows that the scan replaced what was loaded before.
 */
package si.garnodor.playlister;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_GENRE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_TITLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.LinearLayout;
import android.widget.SearchView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import si.garnodor.lib.xml.XmlHandler;
import si.garnodor.playlister.adapters.Mp3DataAdapter;
import si.garnodor.playlister.objects.Mp3Data;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

	/**
	 * Name of the cache file in the activity's external files folder, where both the refresh test
	 * and the first-start test look for it.
	 */
	private static final String CACHE = "song_database.plm";

	@Test
	public void refreshScansTheMediaStoreAndRewritesTheCache() throws Exception {
		Songs.cache(Songs.song(9, "Old", "Oscar", "Pop", 1000));
		final PlayListerActivity activity = Songs.start();
		Songs.mediaStore(1, 2, 3);
		Songs.tags(1, METADATA_KEY_TITLE, "One", METADATA_KEY_ARTIST, "Ann", METADATA_KEY_GENRE, "Rock", METADATA_KEY_DURATION, "215000");
		Songs.tags(2, METADATA_KEY_TITLE, "Two", METADATA_KEY_ARTIST, "Bob", METADATA_KEY_GENRE, "Jazz", METADATA_KEY_DURATION, "65000");
		// Song 3 gets only a duration tag, so its title, artist and genre must fall back to
		// Unknown, as the asserts below check.
		Songs.tags(3, METADATA_KEY_DURATION, "5000");

		shadowOf(activity).clickMenuItem(R.id.action_refresh_media);
		// The count is written after the cache.
		Songs.waitFor(() -> "3 results".equals(Songs.results(activity)));

		Mp3DataAdapter library = Songs.library(activity);
		assertEquals("One,Two,Unknown", Songs.titles(library));
		assertEquals("Ann", library.getItem(0).getArtist());
		assertEquals("Jazz", library.getItem(1).getGenre());
		assertEquals("Unknown", library.getItem(2).getArtist());
		assertEquals("Unknown", library.getItem(2).getGenre());
		// 215000 ms is 215 s, which is 3 minutes and 35 seconds, so the shown duration is 3:35.
		assertEquals("3:35", library.getItem(0).getDuration());
		// The length keeps the raw milliseconds of the duration tag, 5000 for song 3.
		assertEquals(Long.valueOf(5000), library.getItem(2).getLength());
		// The scan must have shown a progress dialog and closed it by the time the count appears;
		// progressShown makes the test fail if no progress dialog was shown at all.
		boolean progressShown = false;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				progressShown = true;
				assertFalse(dialog.isShowing());
			}
		}
		assertTrue(progressShown);
		// Read back as a list of Mp3Data, the cache keeps the library's order, so Two is second.
		List<?> cached = XmlHandler.loadXmlList(activity, Mp3Data.class, activity.getExternalFilesDir("/") + "/" + CACHE);
		assertEquals(3, cached.size());
		assertEquals("Two", ((Mp3Data) cached.get(1)).getTitle());
	}

	@Test
	public void refreshOfAnEmptyMediaStoreSaysSo() throws Exception {
		Songs.cache(Songs.song(9, "Old", "Oscar", "Pop", 1000));
		PlayListerActivity activity = Songs.start();
		Songs.mediaStore();

		shadowOf(activity).clickMenuItem(R.id.action_refresh_media);
		// With no media store entries the refresh must end in this toast; polling is needed
		// because the scan finishes after the click returns.
		Songs.waitFor(() -> ShadowToast.showedToast("No songs found in current media library."));
	}

	@Test
	public void firstStartWithoutCacheScansTheMediaStore() throws Exception {
		Songs.mediaStore(1, 2);
		Songs.tags(1, METADATA_KEY_TITLE, "One", METADATA_KEY_DURATION, "1000");
		Songs.tags(2, METADATA_KEY_TITLE, "Two", METADATA_KEY_DURATION, "2000");

		// No cache is seeded, so starting the activity alone must scan the two media store songs
		// and then write the cache file checked below.
		final PlayListerActivity activity = Songs.start();
		Songs.waitFor(() -> "2 results".equals(Songs.results(activity)));

		assertEquals("One,Two", Songs.titles(Songs.library(activity)));
		assertTrue(new java.io.File(activity.getExternalFilesDir("/"), CACHE).exists());
	}

	@Test
	public void searchFiltersByTitleOrArtistOrGenreAndClearingRestores() throws Exception {
		Songs.cache(Songs.song(1, "Alpha", "Ann", "Rock", 1000), Songs.song(2, "Beta", "Bob", "Jazz", 1000),
				Songs.song(3, "Gamma", "Joanna", "Acid Jazz", 1000));
		PlayListerActivity activity = Songs.start();
		// The search field is the first child of the first child of the left pane, so this lookup
		// depends on that layout order.
		SearchView search = (SearchView) ((LinearLayout) ((LinearLayout) activity.findViewById(R.id.leftPane))
				.getChildAt(0)).getChildAt(0);

		// "an" matches Ann and Joanna, the artists of Alpha and Gamma, so matching ignores case;
		// Beta with Bob and Jazz has no match.
		search.setQuery("an", true);
		assertEquals("Alpha,Gamma", Songs.titles(Songs.library(activity)));
		assertEquals("2 results", Songs.results(activity));

		search.setQuery("bet", true);
		assertEquals("Beta", Songs.titles(Songs.library(activity)));
		// The count is not made singular: one match reads "1 results".
		assertEquals("1 results", Songs.results(activity));

		// "@JAZZ" keeps Beta and Gamma, the two songs whose genres, Jazz and Acid Jazz, contain it
		// regardless of case.
		search.setQuery("@JAZZ", true);
		assertEquals("Beta,Gamma", Songs.titles(Songs.library(activity)));

		// An empty query restores all three rows and the count, even though it is not submitted.
		search.setQuery("", false);
		assertEquals("Alpha,Beta,Gamma", Songs.titles(Songs.library(activity)));
		assertEquals("3 results", Songs.results(activity));
	}
}
