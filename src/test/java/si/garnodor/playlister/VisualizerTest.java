/*
 * Plays a playlist of three one-minute songs, opens the visualizer with its button and checks how
 * the VisualizerView hides the other panes, draws captured audio data and reacts to taps. Native
 * graphics mode makes drawing produce real pixels, so pictures can be compared bitmap against
 * bitmap. Audio data is fed in through the ShadowVisualizer of the view's private visualizer
 * field.
 */
package si.garnodor.playlister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalnovex.visualizer.VisualizerView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVisualizer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisualizerTest {

	private PlayListerActivity activity;
	private VisualizerView view;

	@Before
	public void playAndShowTheVisualizer() throws Exception {
		Songs.cache(Songs.song(1, "Alpha", "Ann", "Rock", 60000), Songs.song(2, "Beta", "Bob", "Jazz", 60000),
				Songs.song(3, "Gamma", "Gil", "Pop", 60000));
		activity = Songs.start();
		// The order matters: add all fills the playlist, play starts its first song, Alpha, and
		// only then is the visualizer opened.
		Songs.click(activity, "addAllButton");
		Songs.click(activity, "playButton");
		Songs.click(activity, "visualizeButton");
		view = (VisualizerView) activity.findViewById(R.id.visualizerView);
	}

	private void tapAt(float fraction) {
		long now = SystemClock.uptimeMillis();
		// A tap is a single ACTION_DOWN event at the given fraction of the view's width, 10 px
		// from the top.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * fraction, 10, 0));
		Songs.idle();
	}

	/** Captures a loud sine wave and its spectrum through the view's Visualizer. */
	private void capture() throws Exception {
		// Reads the private field by its name, so renaming the field breaks this helper.
		Field field = VisualizerView.class.getDeclaredField("visualizer");
		field.setAccessible(true);
		ShadowVisualizer visualizer = shadowOf((Visualizer) field.get(view));
		visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getWaveForm(byte[] waveform) {
				for (int i = 0; i < waveform.length; i++) {
					// Unsigned 8-bit samples centred on 128 with an amplitude of 100, repeating
					// about every 50 samples (2π × 8).
					waveform[i] = (byte) (128 + 100 * Math.sin(i / 8.0));
				}
				return Visualizer.SUCCESS;
			}

			@Override
			public int getFft(byte[] fft) {
				for (int i = 0; i < fft.length; i++) {
					// A ramp from 0 to 99 that repeats across the spectrum.
					fft[i] = (byte) (i % 100);
				}
				return Visualizer.SUCCESS;
			}
		});
		// Delivers the data to the view's capture listener, and idling lets the view take it in.
		visualizer.triggerDataCapture();
		Songs.idle();
	}

	private Bitmap picture() {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * A bitmap counts as blank when every pixel is 0, which is fully transparent, so nothing was
	 * drawn.
	 */
	private static boolean blank(Bitmap bitmap) {
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x, y) != 0) {
					return false;
				}
			}
		}
		return true;
	}

	@Test
	public void theEyeButtonShowsTheVisualizerAndBackReturns() {
		// The visualizer hides both panes, the playlist buttons and the action bar.
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.leftPane).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.playlistButtons).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.rightPane).getVisibility());
		assertFalse(activity.getActionBar().isShowing());

		// Back leaves the visualizer and restores the panes, without finishing the activity.
		activity.onBackPressed();
		Songs.idle();

		assertEquals(View.GONE, view.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.leftPane).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rightPane).getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void capturedDataIsDrawnAndANewSongClearsIt() throws Exception {
		assertTrue(blank(picture()));
		capture();
		assertFalse(blank(picture()));

		// A tap near the right edge moves to the next song and clears the drawn data.
		tapAt(0.9f);
		assertTrue(blank(picture()));
	}

	@Test
	public void aTapInTheMiddleCyclesTheFiveVisualizations() throws Exception {
		capture();
		// Six pictures with a middle tap after each: the first five must all differ, and the sixth
		// must match the first, so the modes go round in a cycle of five.
		Bitmap[] pictures = new Bitmap[6];
		for (int i = 0; i < 6; i++) {
			pictures[i] = picture();
			tapAt(0.5f);
		}
		for (int i = 0; i < 5; i++) {
			for (int j = i + 1; j < 5; j++) {
				assertFalse("visualizations " + (i + 1) + " and " + (j + 1), pictures[i].sameAs(pictures[j]));
			}
		}
		assertTrue(pictures[0].sameAs(pictures[5]));
		// Middle taps change only the drawing, so Alpha is still playing.
		assertTrue(Songs.display(activity).startsWith("Ann - Alpha"));
	}

	@Test
	public void tapsInTheOuterFifthsGoToTheNextAndPreviousSong() {
		tapAt(0.9f);
		assertTrue(Songs.display(activity).startsWith("Bob - Beta"));
		// From Beta, two previous-song taps go to Alpha and then wrap around to the playlist's
		// last song, Gamma.
		tapAt(0.1f);
		tapAt(0.1f);
		assertTrue(Songs.display(activity).startsWith("Gil - Gamma"));
	}
}
