/*
 * Writes a two-song cache, starts the main screen and checks that the library lists the songs in
 * cache order, the search row counts them, the play button is found by its tag and the playlist
 * starts empty.
 */
package si.garnodor.playlister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTheCachedLibrary() throws Exception {
		Songs.cache(Songs.song(1, "Alpha", "Ann", "Rock", 200000), Songs.song(2, "Beta", "Bob", "Jazz", 100000));

		PlayListerActivity activity = Songs.start();

		assertEquals("Alpha,Beta", Songs.titles(Songs.library(activity)));
		assertEquals("2 results", Songs.results(activity));
		assertNotNull(Songs.tagged(activity, "playButton"));
		assertEquals(0, Songs.playlist(activity).getCount());
	}
}
