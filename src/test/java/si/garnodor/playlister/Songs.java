/*
 * Test helpers for the main screen. They build Mp3Data songs and register each song's length with
 * ShadowMediaPlayer, write the songs as the cached song database, serve a fake media store and
 * metadata tags, and find the main screen's views by tag or by child position inside leftPane and
 * rightPane. The helpers that act on the screen run the main looper afterwards, so that posted
 * work has finished before a test asserts anything. The child positions are fixed indexes, so a
 * change to the layout's order changes what these helpers return.
 */
package si.garnodor.playlister;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import si.garnodor.lib.xml.XmlHandler;
import si.garnodor.playlister.adapters.Mp3DataAdapter;
import si.garnodor.playlister.objects.Mp3Data;
import si.garnodor.playlister.util.Util;

/** Songs for the tests, and the main screen's parts as a user finds them. */
final class Songs {

	static Application app() {
		// Robolectric's application, which serves as the Context for files, data sources and
		// preferences.
		return RuntimeEnvironment.getApplication();
	}

	static Uri uri(int id) {
		// This one media store URI per id is the data source key for both the player and the
		// metadata retriever, so a song and its tags match by id.
		return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
	}

	/** A library song that the player can play for lengthMs. */
	static Mp3Data song(int id, String title, String artist, String genre, long lengthMs) {
		Mp3Data md = new Mp3Data();
		md.setUri(uri(id));
		md.setTitle(title);
		md.setArtist(artist);
		md.setGenre(genre);
		// The duration text is built from whole seconds, while setLength keeps the milliseconds.
		md.setDuration(Util.convertTime(lengthMs / 1000));
		md.setLength(lengthMs);
		// Registers a playable source with a duration of lengthMs and a preparation delay of 0, so
		// the shadow player can prepare and play this URI.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), uri(id)),
				new ShadowMediaPlayer.MediaInfo((int) lengthMs, 0));
		return md;
	}

	/** Writes the cached song database that the start reads. */
	static void cache(Mp3Data... songs) throws Exception {
		// Writes song_database.plm under the app's external files directory; call it before
		// Songs.start, because the cache is read when the activity starts.
		XmlHandler.saveXmlList(app(), Arrays.asList(songs),
				app().getExternalFilesDir("/") + "/" + "song_database.plm");
	}

	/** The media store: one music row for each id. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * A static list shared by every provider instance and every test; mediaStore replaces its
		 * contents.
		 */
		static final List<Integer> ids = new ArrayList<Integer>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query, whatever its projection or selection, returns one row per id with
			// is_music set to 1.
			MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "is_music"});
			for (int id : ids) {
				cursor.addRow(new Object[] {id, 1});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Puts the songs with these ids in the media store. */
	static void mediaStore(Integer... ids) {
		// Clearing first keeps ids from an earlier call out of the new store.
		MediaProvider.ids.clear();
		MediaProvider.ids.addAll(Arrays.asList(ids));
		// Registers the provider under the authority "media", so media store queries from the app
		// reach it.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	/** Tags the media store's song id, as MediaMetadataRetriever reads them: key, value, key, ... */
	static void tags(int id, Object... keysAndValues) {
		// Keys and values alternate, so the array needs an even length, with an Integer key and a
		// String value in each pair.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app(), uri(id)),
					(Integer) keysAndValues[i], (String) keysAndValues[i + 1]);
		}
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Tries up to 500 rounds with 10 ms sleeps, about 5 s plus looper time, and then fails
		// with an AssertionError.
		for (int i = 0; i < 500; i++) {
			// Idling before each check lets results that background work has posted reach the
			// screen.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	static PlayListerActivity start() {
		PlayListerActivity activity = Robolectric.buildActivity(PlayListerActivity.class).setup().get();
		// setup runs create, start and resume, and idling then runs whatever those steps posted to
		// the main looper.
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View tagged(PlayListerActivity activity, String tag) {
		// Searches the whole window, so each tag such as "addButton" must belong to only one view.
		return activity.getWindow().getDecorView().findViewWithTag(tag);
	}

	static void click(PlayListerActivity activity, String tag) {
		tagged(activity, tag).performClick();
		idle();
	}

	static void tap(ListView list, int position) {
		list.performItemClick(null, position, position);
		idle();
	}

	static void longTap(ListView list, int position) {
		// Calls the list's long-click listener directly, so the list must already have one.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		idle();
	}

	private static ViewGroup pane(PlayListerActivity activity, int id) {
		return (ViewGroup) activity.findViewById(id);
	}

	static ListView libraryView(PlayListerActivity activity) {
		// The library list is leftPane's second child, and the first child is the search row.
		return (ListView) pane(activity, R.id.leftPane).getChildAt(1);
	}

	static ListView playlistView(PlayListerActivity activity) {
		// The playlist is rightPane's fourth child, after the display and before the status row.
		return (ListView) pane(activity, R.id.rightPane).getChildAt(3);
	}

	static Mp3DataAdapter library(PlayListerActivity activity) {
		return (Mp3DataAdapter) libraryView(activity).getAdapter();
	}

	static Mp3DataAdapter playlist(PlayListerActivity activity) {
		return (Mp3DataAdapter) playlistView(activity).getAdapter();
	}

	/** The "N results" text beside the search box. */
	static String results(PlayListerActivity activity) {
		LinearLayout search = (LinearLayout) pane(activity, R.id.leftPane).getChildAt(0);
		return ((TextView) search.getChildAt(1)).getText().toString();
	}

	/** The status line: songs count and total time. */
	static String status(PlayListerActivity activity) {
		ViewGroup status = (ViewGroup) pane(activity, R.id.rightPane).getChildAt(4);
		// Joins the texts of the status row's children 1 and 3, for example "2" and "1 h 3 m 20
		// s".
		return ((TextView) status.getChildAt(1)).getText() + " | " + ((TextView) status.getChildAt(3)).getText();
	}

	/** The title and the elapsed / total time over the seek bar. */
	static String display(PlayListerActivity activity) {
		ViewGroup display = (ViewGroup) pane(activity, R.id.rightPane).getChildAt(0);
		return ((TextView) display.getChildAt(0)).getText() + " | " + ((TextView) display.getChildAt(1)).getText();
	}

	static String titles(Mp3DataAdapter adapter) {
		StringBuilder sb = new StringBuilder();
		for (Mp3Data md : adapter.getItems()) {
			// A comma goes before every title except the first, and an empty adapter gives "".
			sb.append(sb.length() > 0 ? "," : "").append(md.getTitle());
		}
		return sb.toString();
	}
}
