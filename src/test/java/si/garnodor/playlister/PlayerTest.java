/*
 * Robolectric tests of playback in PlayListerActivity: the play, stop, next and previous buttons,
 * the media keys, the seek bar, long taps, shuffling, the adapter's song order, refreshing the
 * time and fitting the title. Before each test three songs of 10, 20 and 30 seconds are cached and
 * all added to the playlist. Playback time passes only as wait advances the main looper's clock.
 * Each display string gives the artist and title, then the elapsed and total time, so one
 * assertion pins both the song and its position.
 */
package si.garnodor.playlister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import si.garnodor.playlister.adapters.Mp3DataAdapter;
import si.garnodor.playlister.objects.Mp3Data;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private PlayListerActivity activity;

	@Before
	public void startWithAPlaylistOfThree() throws Exception {
		Songs.cache(Songs.song(1, "Alpha", "Ann", "Rock", 10000), Songs.song(2, "Beta", "Bob", "Jazz", 20000),
				Songs.song(3, "Gamma", "Gil", "Pop", 30000));
		activity = Songs.start();
		Songs.click(activity, "addAllButton");
	}

	/**
	 * The extra 150 ms lets work due exactly at the whole second run before the check; wait(4)
	 * idles for 4150 ms.
	 */
	private static void wait(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L + 150));
	}

	/**
	 * Sends only a key-down event straight to the activity, then idles so the work it posts has
	 * run.
	 */
	private void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		Songs.idle();
	}

	@Test
	public void playPauseResumeAndStop() {
		Songs.click(activity, "playButton");
		wait(4);
		assertEquals("Ann - Alpha | 0:04 / 0:10", Songs.display(activity));

		// A second tap pauses: three seconds later the time still reads 0:04.
		Songs.click(activity, "playButton");
		wait(3);
		assertEquals("Ann - Alpha | 0:04 / 0:10", Songs.display(activity));

		// A third tap resumes from 0:04, so two more seconds give 0:06.
		Songs.click(activity, "playButton");
		wait(2);
		assertEquals("Ann - Alpha | 0:06 / 0:10", Songs.display(activity));

		// Stop followed by play starts the song from zero, hence 0:01 after one second.
		Songs.click(activity, "stopButton");
		Songs.click(activity, "playButton");
		wait(1);
		assertEquals("Ann - Alpha | 0:01 / 0:10", Songs.display(activity));
	}

	@Test
	public void nextAndPreviousWrapAround() {
		Songs.click(activity, "playButton");
		// Previous from the first song wraps round to the last, Gamma.
		Songs.click(activity, "previousButton");
		wait(1);
		assertEquals("Gil - Gamma | 0:01 / 0:30", Songs.display(activity));
		// Next from the last song wraps round to the first; only the artist and title are checked
		// here.
		Songs.click(activity, "nextButton");
		wait(1);
		assertTrue(Songs.display(activity).startsWith("Ann - Alpha"));
		Songs.click(activity, "nextButton");
		wait(1);
		assertEquals("Bob - Beta | 0:01 / 0:20", Songs.display(activity));
	}

	@Test
	public void theNextSongFollowsWhenOneEnds() {
		Songs.click(activity, "playButton");
		// Alpha lasts 10 s, so after 12.15 s playback is about 2 s into Beta, which started when
		// Alpha ended.
		wait(12);
		assertEquals("Bob - Beta | 0:02 / 0:20", Songs.display(activity));
	}

	@Test
	public void nextPreviousAndCurrentFollowTheAdaptersOwnList() {
		Mp3DataAdapter adapter = new Mp3DataAdapter(Songs.app(), R.layout.list_row, new ArrayList<Mp3Data>());
		Mp3Data delta = Songs.song(4, "Delta", "Dan", "Rock", 10000);
		Mp3Data epsilon = Songs.song(5, "Epsilon", "Eve", "Rock", 10000);
		Mp3Data zeta = Songs.song(6, "Zeta", "Zoe", "Rock", 10000);
		// The list is handed over through a main-thread Handler, so the looper must idle before
		// the adapter holds it.
		adapter.setDataFromAnyThread(new Handler(Looper.getMainLooper()), new ArrayList<Mp3Data>(Arrays.asList(delta, epsilon, zeta)));
		Songs.idle();
		// With Epsilon current in Delta, Epsilon, Zeta, the next and previous songs are its two
		// neighbours.
		adapter.setCurrentSong(epsilon);
		assertEquals(zeta, adapter.getNextSong());
		assertEquals(delta, adapter.getPreviousSong());

		// The last row's selection outlives the row.
		adapter.toggleSelection(2);
		adapter.remove(zeta);
		assertEquals(epsilon, adapter.getCurrentSong());
		// With Zeta removed, next from Epsilon wraps round to Delta and previous is still Delta;
		// Epsilon stays current despite the selection left on row 2.
		assertEquals(delta, adapter.getNextSong());
		assertEquals(delta, adapter.getPreviousSong());
	}

	@Test
	public void theTimeStopsRefreshingWhenTheScreenIsDestroyed() {
		// A separate activity with its own controller, so this test can take it through pause,
		// stop and destroy; it also starts on the 10-second Alpha.
		ActivityController<PlayListerActivity> controller = Robolectric.buildActivity(PlayListerActivity.class).setup();
		PlayListerActivity second = controller.get();
		Songs.click(second, "addAllButton");
		Songs.click(second, "playButton");
		wait(1);
		// The time text is the second child of the right pane's first child.
		TextView time = (TextView) ((ViewGroup) ((ViewGroup) second.findViewById(R.id.rightPane)).getChildAt(0)).getChildAt(1);
		assertEquals("0:01 / 0:10", time.getText().toString());

		controller.pause().stop().destroy();
		// A marker written into the time view shows whether anything still updates it one second
		// after the activity is destroyed.
		time.setText("gone");
		wait(1);
		assertEquals("gone", time.getText().toString());
	}

	@Test
	public void longTapPlaysThatSong() {
		Songs.click(activity, "playButton");
		// A long tap on row 2 switches playback to Gamma, which also becomes the adapter's current
		// song.
		Songs.longTap(Songs.playlistView(activity), 2);
		wait(1);
		assertEquals("Gil - Gamma | 0:01 / 0:30", Songs.display(activity));
		assertEquals("Gamma", Songs.playlist(activity).getCurrentSong().getTitle());
	}

	@Test
	public void releasingTheSeekBarSeeks() {
		Songs.click(activity, "playButton");
		wait(1);
		SeekBar seekBar = (SeekBar) ((android.view.ViewGroup) activity.findViewById(R.id.rightPane)).getChildAt(1);
		// x lies midway along the track between the paddings, so the tap seeks to half of the
		// 10-second song, 0:05; one more second of play gives 0:06.
		float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * 0.5f;
		long now = SystemClock.uptimeMillis();
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
		wait(1);
		assertEquals("Ann - Alpha | 0:06 / 0:10", Songs.display(activity));
	}

	@Test
	public void shuffleReordersThePlaylist() {
		// Three more adds make twelve rows, four of each song, so a shuffle that keeps the order
		// is unlikely; the sorted titles must still match.
		Songs.click(activity, "addAllButton");
		Songs.click(activity, "addAllButton");
		Songs.click(activity, "addAllButton");
		String before = Songs.titles(Songs.playlist(activity));
		// A row is selected before shuffling, and the shuffle must leave no row selected.
		Songs.playlist(activity).toggleSelection(0);

		Songs.click(activity, "shuffleButton");

		String after = Songs.titles(Songs.playlist(activity));
		assertNotEquals(before, after);
		assertEquals(sorted(before), sorted(after));
		assertEquals(0, Songs.playlist(activity).getSelectedCount());
	}

	/**
	 * Sorting the comma-joined titles makes two orders of the same songs compare equal.
	 */
	private static String sorted(String titles) {
		String[] parts = titles.split(",");
		java.util.Arrays.sort(parts);
		return String.join(",", parts);
	}

	@Test
	public void mediaKeysPlayPauseSkipAndStop() {
		key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		wait(2);
		// Play-pause toggles: two seconds playing and then two paused leave the time at 0:02.
		key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		wait(2);
		assertEquals("Ann - Alpha | 0:02 / 0:10", Songs.display(activity));
		// The next and previous keys move by one song each, and the time starts again from zero.
		key(KeyEvent.KEYCODE_MEDIA_NEXT);
		wait(1);
		assertEquals("Bob - Beta | 0:01 / 0:20", Songs.display(activity));
		key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		wait(1);
		assertEquals("Ann - Alpha | 0:01 / 0:10", Songs.display(activity));
		// After the stop key, play-pause starts the song over from zero, giving 0:03 after three
		// seconds.
		key(KeyEvent.KEYCODE_MEDIA_STOP);
		key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		wait(3);
		assertEquals("Ann - Alpha | 0:03 / 0:10", Songs.display(activity));
	}

	/**
	 * Native graphics mode gives real text measurement, so the fit of the title can be checked.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theSongTitleShrinksToFitItsBox() {
		android.widget.TextView title = (android.widget.TextView) ((android.view.ViewGroup) ((android.view.ViewGroup)
				activity.findViewById(R.id.rightPane)).getChildAt(0)).getChildAt(0);
		Songs.click(activity, "playButton");
		wait(1);

		assertEquals("Ann - Alpha", title.getText().toString());
		// The measured title must fit the width inside the paddings, and one line's font height
		// must fit the height inside them.
		assertTrue(title.getPaint().measureText("Ann - Alpha") <= title.getWidth() - title.getTotalPaddingLeft() - title.getTotalPaddingRight());
		assertTrue(title.getPaint().getFontMetrics(null) <= title.getHeight() - title.getTotalPaddingTop() - title.getTotalPaddingBottom());
	}
}
