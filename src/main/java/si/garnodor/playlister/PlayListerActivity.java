/*
 * Builds a two-pane music player: a media library list on the left and a playlist with player
 * controls on the right, with a full-screen visualizer that can replace both panes. At startup,
 * onCreate works out APP_PATH and calls initComponents. That method either loads a cached library
 * XML file or scans the device through initSongList, then builds every view in code. Button clicks
 * arrive in onClick and are dispatched by view tag. Playback uses one lazily created MediaPlayer,
 * and lastState decides whether play starts, pauses or resumes a song. The full library lives in
 * songList, while the two list adapters hold the filtered library view and the playlist.
 */
package si.garnodor.playlister;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.dalnovex.visualizer.VisualizerView;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import si.garnodor.lib.xml.XmlHandler;
import si.garnodor.playlister.adapters.Mp3DataAdapter;
import si.garnodor.playlister.constants.Const;
import si.garnodor.playlister.dialogs.FileChooserDialog;
import si.garnodor.playlister.objects.Mp3Data;
import si.garnodor.playlister.util.GraphicFactory;
import si.garnodor.playlister.util.MusicFactory;
import si.garnodor.playlister.util.Util;
import si.garnodor.playlister.util.VisualizerFactory;
import si.garnodor.playlister.wigets.AutoResizeTextView;

public class PlayListerActivity extends Activity
	implements OnClickListener, OnTouchListener
{
	/**
	 * lastState holds one of these four values. OTHER is the value after initComponents and
	 * onDestroy, and the completion listener treats it differently from the other three.
	 */
	private static final int OTHER = 0;
	private static final int STOPPED = 1;
	private static final int PLAYING = 2;
	private static final int PAUSED = 3;
	/**
	 * Request code for the settings screen; onActivityResult does not check it and rereads the
	 * media path for every result.
	 */
	private static final int RESULT_SETTINGS = 1;
	/**
	 * Directory prefix ending in a separator, used to build the path of the cached library XML
	 * file.
	 */
	private String APP_PATH;
	private MediaPlayer mp;
	/**
	 * These views are created by the draw methods, so they stay null until initComponents has
	 * drawn the panes.
	 */
	private AutoResizeTextView titleText, durationText, totalSongsText, totalTimeText, resultText;
	private ImageButton playButton;
	/**
	 * One retriever, created in initComponents and handed to MusicFactory.getSong for every URI
	 * during a scan on the worker thread.
	 */
	private MediaMetadataRetriever mmr;
	private SeekBar seekBar;
	/**
	 * mediaView is the library list on the left and listView is the playlist on the right; both
	 * are given an Mp3DataAdapter, which the casts throughout this class rely on.
	 */
	private ListView mediaView, listView;
	/**
	 * Full library; the mediaView adapter holds its own copy, which searches clear and refill, so
	 * songList keeps every song for restoring the list when the query is emptied.
	 */
	private List<Mp3Data> songList;
	/**
	 * Song URIs from the content resolver; its size sets the progress dialog maximum during a
	 * scan.
	 */
	private List<Uri> uriList;
	private ProgressDialog barProgressDialog;
	private Handler updateBarHandler;
	/**
	 * Playback state that processPlay switches on; startSong sets PLAYING, processPlay toggles
	 * PAUSED and PLAYING, and processStop sets STOPPED.
	 */
	private int lastState;
	/**
	 * Cached preference value, filled on first use or when getMediaLibraryPath is called with
	 * refresh.
	 */
	private String mediaLibraryPath;
	private StartAppAd startAppAd;
	/**
	 * Static, so it keeps its value across activity instances in the same process and prepareAds
	 * runs only for the first instance.
	 */
	private static boolean firstTime = true;
	/**
	 * Renderer index passed to VisualizerFactory.getRenderer; changeVisualization cycles it
	 * through 1 to 5.
	 */
	private int visualization;
	/**
	 * True while the visualizer covers the panes, so the back button leaves the visualizer instead
	 * of the activity.
	 */
	private boolean inVisualizer;
	private VisualizerView visualizerView;
	private Runnable UpdateSongTime;
	/**
	 * Overwritten by findResults on every non-null query.
	 */
	private String searchTitle = "kick";
	/**
	 * Count shown in resultText by updateResults.
	 */
	private Integer results;

	
	/**
	 * UpdateSongTime reposts itself every 100 ms from its first post until onDestroy, so the
	 * duration text and seek bar refresh about ten times a second. It uses updateBarHandler, which
	 * exists only after initComponents, and it is first posted from processPlay.
	 */
	public PlayListerActivity()
	{
		startAppAd = new StartAppAd(this);
		visualization = 1;
		inVisualizer = false;
		UpdateSongTime = new Runnable()
		{
			public void run()
			{
				updateDuration();
				updateBarHandler.postDelayed(this, 100);
			}
		};
		results = 0;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playlister);
		
		try
		{
			// Uses the app-specific external files directory plus a trailing separator. Any
			// exception falls back to the bare separator, so the cache path then starts at the
			// file system root.
			APP_PATH = getExternalFilesDir(System.getProperty("file.separator")) + System.getProperty("file.separator");
		}
		catch (Exception e)
		{
			APP_PATH = System.getProperty("file.separator");
		}
		
		try
		{
			// Wrapped so that a failure while loading or drawing still lets the permission and
			// consent steps run, though the panes may then be only partly built.
			initComponents();
		}
		catch (Exception e)
		{
			Log.e("PlayListerActivity.onCreate", Util.getStackTrace(e));
		}
		
		// check if some permissions are enabled
		try
		{
			Util.checkPermission(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});
		}
		catch (Exception e)
		{
			Log.e("PlayListerActivity.onCreate", Util.getStackTrace(e));
		}

		// Only the first activity instance in a process initialises the ad SDK, because firstTime
		// is static and is cleared right after.
		if (firstTime)
		{
			prepareAds("YOUR_STARTAPP_APP_ID");
			firstTime = false;
		}

		// After prepareAds, so the stored consent answer is the last one handed to the ad SDK.
		try
		{
			Util.checkGDPR(this);
		}
		catch (Exception e)
		{
			Log.e("PlayListerActivity.onCreate", Util.getStackTrace(e));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate menu resource file.
		getMenuInflater().inflate(R.menu.menu_items, menu);

		// Return true to display menu
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handled items return true; anything else goes to the default handling.
		boolean ret = true;
		// Handle menu item selection
		switch (item.getItemId())
		{
			case R.id.action_settings:
				// When the settings screen returns, onActivityResult rereads the media path
				// preference.
				startActivityForResult(new Intent(this, UserSettingActivity.class), RESULT_SETTINGS);
				break;
			// -------------------------------------------------------------------------------------------------------------------
			case R.id.action_refresh_media:
				// Rescans the device, replaces songList, refills the library list and rewrites the
				// cache file.
				initSongList();
				break;
			// -------------------------------------------------------------------------------------------------------------------
			case R.id.action_save_playlist:
				savePlaylist();
				break;
			// -------------------------------------------------------------------------------------------------------------------
			case R.id.action_load_playlist:
				loadPlaylist();
				break;
			// -------------------------------------------------------------------------------------------------------------------
			case R.id.action_about:
				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				break;
			// -------------------------------------------------------------------------------------------------------------------
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}
	
	@Override
	protected void onDestroy()
	{
		// Releases the player, stops the time refresh and resets lastState to OTHER, so a player
		// created later starts from a clean state.
		if (mp != null)
		{
			updateBarHandler.removeCallbacks(UpdateSongTime);
			mp.release();
			mp = null;
			// Button icon and lastState are reset together, so the next play press takes the
			// start-song branch in processPlay.
			playButton.setImageResource(R.drawable.play);
			lastState = OTHER;
		}
		super.onDestroy();
	}
	
    private void prepareAds(String key)
    {
    	StartAppSDK.init(this, key, false);
		
	    String privacyPolicy = "pas";
	    // Registers the consent value with the current time in milliseconds.
	    StartAppSDK.setUserConsent(this, privacyPolicy, System.currentTimeMillis(), false);
	    
		StartAppAd.disableAutoInterstitial();																						// Prevent interstitial on Back button
	    // The splash ad is turned off along with the automatic interstitial.
	    StartAppAd.disableSplash();
	}
	
    @Override
	public void onBackPressed()
	{
		// While the visualizer is showing, back only restores the panes; otherwise the ad SDK is
		// told about the back press before the default handling finishes the activity.
		if (inVisualizer)
		{
			stopVisualizer();
		}
		else
		{
			StartAppAd.onBackPressed(this);
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The ad object's state is saved into the same bundle after the superclass has saved its
		// own state.
		startAppAd.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Mirrors onSaveInstanceState: the ad state is restored from the bundle before the views.
		startAppAd.onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onPause()
	{
		startAppAd.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		startAppAd.onResume();
		super.onResume();
		// onCreate does not create the player, so the first onResume does. A player released in
		// onDestroy is not recreated for that instance.
		if (mp == null)
		{
			getMediaPlayer();
		}
	}
	
	private void initSongList()
	{
		try
		{
			// Bar creation and settings
			barProgressDialog = new ProgressDialog(this);
			barProgressDialog.setTitle("Media library");
			barProgressDialog.setMessage("Updating media library. Please wait ...");
			barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			barProgressDialog.setProgress(0);
			barProgressDialog.setCancelable(false);
			
			// songList is replaced before the worker starts, so the worker appends to the new
			// empty list.
			songList = new ArrayList<Mp3Data>();
			uriList = MusicFactory.getSongUris(getContentResolver());
			// The maximum equals the URI count, so with N URIs the Nth increment completes the
			// bar. With zero URIs the worker takes the else branch and dismisses the dialog
			// directly.
			barProgressDialog.setMax(uriList.size());
			barProgressDialog.show();
			
			// Progress bar increment
			final Thread progressBarThread = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						if ((uriList != null) && (uriList.size() > 0))
						{
							for (int i = 0; i < uriList.size(); i++)
							{
								Uri songUri = uriList.get(i);
								if (songUri != null)
								{
									// URIs that produce no Mp3Data are skipped, but they still
									// advance the progress. For example, with 10 URIs of which 2
									// fail, 8 songs are added and the bar still reaches 10 of 10,
									// which triggers the finishing step.
									Mp3Data md = MusicFactory.getSong(songUri, mmr, getApplicationContext());
									if (md != null)
									{
										songList.add(md);
									}
								}
								// update the progress view 1 step
								barProgressDialog.incrementProgressBy(1);
								// check if we already reached the max so we can dismiss the progress bar
								if (barProgressDialog.getProgress() == barProgressDialog.getMax())
								{
									// dismiss the dialog
									barProgressDialog.dismiss();
									if (songList != null)
									{
										Mp3DataAdapter adapter = (Mp3DataAdapter) mediaView.getAdapter();
										// Copy so that the adapter and songList do not share a
										// list; a later search clears the adapter without emptying
										// songList.
										List<Mp3Data> mediaList = new ArrayList<Mp3Data>();
										mediaList.addAll(songList);
										// Called from the worker thread and given the UI handler
										// along with the copy.
										adapter.setDataFromAnyThread(updateBarHandler, mediaList);
										
										// optional - store new songlist for fast launching later
										XmlHandler.saveXmlList(barProgressDialog.getContext(), songList, APP_PATH + Const.LIB_XML_FILE);
										
										// updateResults sets view text, so it is posted to the UI
										// thread rather than run on the worker.
										updateBarHandler.post(new Runnable()
										{
											public void run()
											{
												updateResults();
											}
										});
									}
								}
							}
						}
						else
						{
							// The toast and the list clearing run on the UI thread, while the
							// dialog is dismissed from the worker.
							updateBarHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									Util.print(getApplicationContext(), "No songs found in current media library.");
									songList.clear();
								}
							});
							barProgressDialog.dismiss();
						}
					}
					catch (Exception e)
					{
						Log.e("PlayListerActivity.initSongList.run", Util.getStackTrace(e));
					}
				}
			});
			// Started from the UI thread's queue, so that at the first start the panes that the
			// worker fills are drawn before it runs.
			updateBarHandler.post(new Runnable()
			{
				public void run()
				{
					progressBarThread.start();
				}
			});
		}
		catch (Exception e1)
		{
			Log.e("PlayListerActivity.initSongList", Util.getStackTrace(e1));
		}
	}
	
	private MediaPlayer getMediaPlayer()
	{
		try
		{
			// Created at most once per non-null mp; callers may invoke this freely and then must
			// still check mp for null in case construction failed.
			if (mp == null)
			{
				mp = new MediaPlayer();
				mp.setOnCompletionListener(new OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						// lastState is OTHER only until a song has been started in this player, so
						// the listener then starts the current playlist song; after any played
						// song it advances to the next one.
						if (lastState == OTHER)
						{
							processPlay();
						}
						else
						{
							processNext();
						}
					}
				});
			}
		}
		catch (Exception e1)
		{
			Log.e("PlayListerActivity.getMediaPlayer", Util.getStackTrace(e1));
		}
		return mp;
	}
	
	private void initComponents()
	{
		// Resets the playback state and creates the retriever and handler. The handler is created
		// in onCreate, so it is bound to the UI thread, which both the worker thread and
		// UpdateSongTime rely on.
		lastState = OTHER;
		mmr = new MediaMetadataRetriever();
		updateBarHandler = new Handler();
		
		// Loads the cache when the file exists and scans otherwise. If the cache load throws,
		// songList stays null and the library stays empty until a manual refresh.
		if (songList == null || songList.isEmpty())
		{
			if ((new File(APP_PATH + Const.LIB_XML_FILE)).exists())
			{
				// optional - load previously stored songlist for fast launching
				try
				{
					songList = XmlHandler.loadXmlList(this, Mp3Data.class, APP_PATH + Const.LIB_XML_FILE);
				}
				catch (Exception e)
				{
					Log.e("PlayListerActivity.initComponents", Util.getStackTrace(e));
				}
			}
			else
			{
				initSongList();
			}
		}
		
		// Order matters: drawLeftPane creates mediaView and resultText, which updateResults reads,
		// and drawRightPane creates listView, playButton and the texts that playback updates.
		drawLeftPane();
		drawButtons();
		drawRightPane();
		updateResults();
	}
	
	private String getMediaLibraryPath(boolean refresh)
	{
		// Reads the preference only on first use or when forced, with the external storage root as
		// the default.
		if (refresh || (mediaLibraryPath == null))
		{
			// Returns the prefMediaPath from Settings file. If not set, from the default Storage path
			mediaLibraryPath = PreferenceManager.getDefaultSharedPreferences(this).getString("prefMediaPath", Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		return mediaLibraryPath;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		getMediaLibraryPath(true);
	}
	
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			try
			{
				// Tags are the first argument given to GraphicFactory.prepareButton in the draw
				// methods, so these strings must match those.
				if ("addButton".equals(v.getTag()))
				{
					processAdd();
				}
				else if ("removeButton".equals(v.getTag()))
				{
					processRemove();
				}
				else if ("addAllButton".equals(v.getTag()))
				{
					processAddAll();
				}
				else if ("removeAllButton".equals(v.getTag()))
				{
					processRemoveAll();
				}
				else if ("previousButton".equals(v.getTag()))
				{
					processPrevious();
				}
				else if ("playButton".equals(v.getTag()))
				{
					processPlay();
				}
				else if ("stopButton".equals(v.getTag()))
				{
					processStop();
				}
				else if ("nextButton".equals(v.getTag()))
				{
					processNext();
				}
				else if ("shuffleButton".equals(v.getTag()))
				{
					processShuffle();
				}
				else if ("visualizeButton".equals(v.getTag()))
				{
					startVisualizer();
				}
			}
			catch (Exception e)
			{
				// Any exception from a handler is logged and the click is dropped.
				Log.wtf("PlayListerActivity.onClick", Util.getStackTrace(e));
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		try
		{
			// Only touch-down on the visualizer is handled. The outer 20% on each side acts as
			// previous or next, and the middle changes the renderer. For example, with a width of
			// 1000 the boundary is 200: x below 200 goes back, x above 800 goes forward, and
			// anything else cycles the visualization.
			if ((event.getAction() == MotionEvent.ACTION_DOWN) && (v != null))
			{
				if ("visualizerView".equals(v.getTag()))
				{
					int x = (int) event.getX();
					int w = v.getWidth();
					int boundary = w * 20 / 100;
					if (x < boundary)
					{
						processPrevious();
					}
					else if (x > (w - boundary))
					{
						processNext();
					}
					else
					{
						changeVisualization();
					}
					// Consumes the event so the visualizer gets no further processing for this
					// touch.
					return true;
				}
			}
		}
		catch (Exception e)
		{
			Log.wtf("PlayListerActivity.onTouch", Util.getStackTrace(e));
		}
		return false;
	}

	public List<Mp3Data> findResults(String title)
	{
		// Returns an empty list when songList is null or the query is an empty string.
		List<Mp3Data> list = new ArrayList<Mp3Data>();
		if (songList != null)
		{
			if (title == null)
			{
				// A null title returns songList itself rather than a copy, so callers that change
				// the result change the library.
				list = songList;
			}
			else
			{
				searchTitle = title;
				if ("".equals(searchTitle))
				{
					searchTitle = null;
				}
				boolean genreSearch = false;
				if (searchTitle != null)
				{
					// A leading "@" switches to a genre search and is stripped from the term. For
					// example, "@rock" matches the genre "Classic Rock", while "@" alone leaves an
					// empty term that every non-null genre contains.
					if (searchTitle.startsWith("@"))
					{
						searchTitle = searchTitle.substring(1);
						genreSearch = true;
					}
					if (genreSearch)
					{
						// Genre
						for (int i = 0; i < songList.size(); i++)
						{
							Mp3Data md = songList.get(i);
							if (md != null)
							{
								if ((md.getGenre() != null) && md.getGenre().toUpperCase().contains(searchTitle.toUpperCase()))
								{
									list.add(md);
								}
							}
						}
					}
					else
					{
						// Title or Artist
						for (int i = 0; i < songList.size(); i++)
						{
							Mp3Data md = songList.get(i);
							if (md != null)
							{
								// Case-insensitive substring match on title, then artist; the
								// else-if adds a song that matches both only once.
								if ((md.getTitle() != null) && md.getTitle().toUpperCase().contains(searchTitle.toUpperCase()))
								{
									list.add(md);
								}
								else if ((md.getArtist() != null) && md.getArtist().toUpperCase().contains(searchTitle.toUpperCase()))
								{
									list.add(md);
								}
							}
						}
					}
				}
			}
		}
		return list;
	}
	
	private void updateResults()
	{
		if (songList != null)
		{
			// Uses the adapter count when the library list exists, so the number reflects the
			// current search filter rather than the full library.
			if (mediaView != null)
			{
				Mp3DataAdapter mda = (Mp3DataAdapter) mediaView.getAdapter();
				results = mda.getCount();
			}
			else
			{
				results = songList.size();
			}
			resultText.setText(results + " results");
		}
		else
		{
			resultText.setText("0 results");
		}
	}
	
	private void updateDuration()
	{
		if (mp != null)
		{
			// Both values are in milliseconds, so the seek bar works in milliseconds, matching the
			// seekTo call when the user releases the thumb.
			int startTime = mp.getCurrentPosition();
			int endTime = mp.getDuration();
			durationText.setText(Util.convertMpTime(startTime, false) + " / " + Util.convertMpTime(endTime, false));
			seekBar.setProgress(startTime);
			seekBar.setMax(endTime);
		}
		else
		{
			durationText.setText("0:00 / 0:00");
		}
	}
	
	private void updateStatuses()
	{
		if (listView != null)
		{
			// Totals come from the playlist adapter; getTotalTime is formatted with the same
			// helper as song times.
			Mp3DataAdapter mda = (Mp3DataAdapter) listView.getAdapter();
			totalSongsText.setText(mda.getCount() + "");
			totalTimeText.setText(Util.convertMpTime(mda.getTotalTime(), true));
		}
		else
		{
			totalSongsText.setText("0");
			totalTimeText.setText("0:00");
		}
	}
	
	private void updateSongTitle(String title)
	{
		titleText.setText(title);
	}
	
	private void startSong(Mp3Data song)
	{
		try
		{
			getMediaPlayer();
			if (mp != null)
			{
				if (visualizerView != null)
				{
					// to flush the last state of the visualizer
					visualizerView.flash();
				}
				// A MediaPlayer accepts a new data source only when idle, so stop and reset come
				// first. prepare is synchronous and blocks the UI thread until the file is ready.
				mp.stop();
				mp.reset();
				mp.setDataSource(this, song.getUri());
				mp.prepare();
				mp.start();
				// The title falls back from "artist - title" to title alone, then artist alone,
				// then the unknown label.
				if ((song.getArtist() != null) && (song.getTitle() != null))
				{
					updateSongTitle(song.getArtist() + " - " + song.getTitle());
				}
				else if (song.getTitle() != null)
				{
					updateSongTitle(song.getTitle());
				}
				else if (song.getArtist() != null)
				{
					updateSongTitle(song.getArtist());
				}
				else
				{
					updateSongTitle(getString(R.string.label_unknown));
				}
				// Reached only when start succeeded; on an exception the button and lastState keep
				// their earlier values.
				playButton.setImageResource(R.drawable.pause);
				lastState = PLAYING;
			}
		}
		catch (Exception e)
		{
			Log.e("PlayListerActivity.startSong", Util.getStackTrace(e));
		}
	}
	
	private void processAdd()
	{
		Mp3DataAdapter mda = (Mp3DataAdapter) mediaView.getAdapter();
		if (mda != null)
		{
			// Appends the selected library songs to the playlist, then clears the selection and
			// the highlight on the rows currently on screen.
			if (mda.getSelectedCount() > 0)
			{
				List<Mp3Data> addList = mda.getSelectedItems();
				if (addList != null)
				{
					Mp3DataAdapter mda2 = (Mp3DataAdapter) listView.getAdapter();
					if (mda2 != null)
					{
						mda2.addAll(addList);
						mda.clearSelection();
						for (int i=0; i < mediaView.getChildCount(); i++)
						{
							mediaView.getChildAt(i).setBackgroundColor (Color.TRANSPARENT);
						}
					}
				}
			}
			else
			{
				Util.printShort(this, "No songs selected for adding to playlist.");
			}
		}
		// Runs on every path, so the playlist totals stay current even when nothing was added.
		updateStatuses();
	}
	
	private void processRemove()
	{
		Mp3DataAdapter mda = (Mp3DataAdapter) listView.getAdapter();
		if (mda != null)
		{
			// Removes the selected playlist entries by object, then clears the selection and the
			// visible row highlights.
			if (mda.getSelectedCount() > 0)
			{
				List<Mp3Data> remList = mda.getSelectedItems();
				if (songList != null)
				{
					for (int i = 0; i < remList.size(); i++)
					{
						Mp3Data mdr = remList.get(i);
						if (mdr != null)
						{
							mda.remove(mdr);
						}
					}
					mda.clearSelection();
					for (int i=0; i < listView.getChildCount(); i++)
					{
						listView.getChildAt(i).setBackgroundColor (Color.TRANSPARENT);
					}
				}
			}
			else
			{
				Util.printShort(this, "No songs selected for removing from playlist.");
			}
		}
		updateStatuses();
	}
	
	private void processRemoveAll()
	{
		Mp3DataAdapter mda = (Mp3DataAdapter)listView.getAdapter();
		if (mda != null)
		{
			// Empties the playlist but leaves the player running.
			mda.clear();
			mda.clearSelection();
		}
		updateStatuses();
	}
	
	private void processAddAll()
	{
		Mp3DataAdapter mda = (Mp3DataAdapter) mediaView.getAdapter();
		if (mda != null)
		{
			// getItems returns what the library list currently shows, so after a search "add all"
			// adds only the matching songs.
			List<Mp3Data> addAllList = mda.getItems();
			if (addAllList != null)
			{
				Mp3DataAdapter mda2 = (Mp3DataAdapter) listView.getAdapter();
				if (mda2 != null)
				{
					mda2.addAll(addAllList);
					mda.clearSelection();
					for (int i=0; i < mediaView.getChildCount(); i++)
					{
						mediaView.getChildAt(i).setBackgroundColor (Color.TRANSPARENT);
					}
				}
			}
		}
		updateStatuses();
	}
	
	private void processPrevious()
	{
		Mp3Data song;
		Mp3DataAdapter mda = (Mp3DataAdapter) listView.getAdapter();
		if (mda != null)
		{
			// The adapter picks the song. The player starts first and only then is the song marked
			// current; notifyDataSetChanged redraws the rows so the marker moves even when no song
			// was found.
			song = mda.getPreviousSong();
			if (song != null)
			{
				startSong(song);
				mda.setCurrentSong(song);
			}
			mda.notifyDataSetChanged();
		}
	}
	
	private void processPlay()
	{
		getMediaPlayer();
		if (mp != null)
		{
			// Play button state machine: PAUSED resumes, PLAYING pauses, and OTHER or STOPPED
			// starts the playlist's current song from the beginning. A stopped player cannot be
			// resumed, so startSong resets and prepares it again.
			if (lastState == PAUSED)
			{
				mp.start();
				playButton.setImageResource(R.drawable.pause);
				lastState = PLAYING;
			}
			else if (lastState == PLAYING)
			{
				mp.pause();
				playButton.setImageResource(R.drawable.play);
				lastState = PAUSED;
			}
			else
			{
				Mp3Data cd;
				Mp3DataAdapter mda = (Mp3DataAdapter) listView.getAdapter();
				if (mda != null)
				{
					cd = mda.getCurrentSong();
					if (cd != null)
					{
						startSong(cd);
						// The time refresh is posted only when a song is started here, not on
						// pause or resume.
						updateBarHandler.postDelayed(UpdateSongTime, 100);
					}
					mda.notifyDataSetChanged();
				}
			}
		}
	}
	
	private void processStop()
	{
		if (mp != null)
		{
			// Resets the button and seek bar; the duration text keeps refreshing while
			// UpdateSongTime is posted.
			mp.stop();
			playButton.setImageResource(R.drawable.play);
			seekBar.setProgress(0);
			lastState = STOPPED;
		}
	}
	
	private void processNext()
	{
		Mp3Data song;
		Mp3DataAdapter mda = (Mp3DataAdapter) listView.getAdapter();
		if (mda != null)
		{
			song = mda.getNextSong();
			if (song != null)
			{
				startSong(song);
				mda.setCurrentSong(song);
			}
			mda.notifyDataSetChanged();
		}
	}
	
	private void processShuffle()
	{
		Mp3DataAdapter mda = (Mp3DataAdapter) listView.getAdapter();
		if (mda != null)
		{
			// Only reorders the playlist adapter and does not change what is playing.
			mda.shuffle();
		}
	}
	
	private void startVisualizer()
	{
		try
		{
			// Set before the views change, so a back press during setup already goes to
			// stopVisualizer.
			inVisualizer = true;
			LinearLayout mainPane = (LinearLayout) findViewById(R.id.mainPane);
			if (mainPane != null)
			{
				// Keeps the screen on and switches the window to full screen.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                final ActionBar actionBar = this.getActionBar();
                actionBar.hide();
                // The action bar height is read after hide and given to the visualizer as its
                // bottom margin.
                final int actionBarHeight = actionBar.getHeight();
				LinearLayout leftPane = (LinearLayout) findViewById(R.id.leftPane);
				if (leftPane != null)
				{
					leftPane.setVisibility(View.GONE);
				}
				LinearLayout playlistButtons = (LinearLayout) findViewById(R.id.playlistButtons);
				if (playlistButtons != null)
				{
					playlistButtons.setVisibility(View.GONE);
				}
				LinearLayout rightPane = (LinearLayout) findViewById(R.id.rightPane);
				if (rightPane != null)
				{
					rightPane.setVisibility(View.GONE);
				}
				// The visualizer view is looked up, bound to the player and given the touch
				// listener only on the first start; later starts reuse it.
				if (visualizerView == null)
				{
					visualizerView = (VisualizerView) findViewById(R.id.visualizerView);
					visualizerView.setBottomMargin(actionBarHeight);
					visualizerView.setPlayer(mp);
					visualizerView.setOnTouchListener(this);
				}
				visualizerView.setVisibility(View.VISIBLE);
				// The renderer is rebuilt on every start from the current visualization index.
				visualizerView.clearRenderers();
				visualizerView.addRenderer(VisualizerFactory.getRenderer(visualization));
			}
		}
		catch (Exception e)
		{
			Log.e("PlayListerActivity.startVisualizer", Util.getStackTrace(e));
			// Clears the flag on failure so back behaves normally again.
			inVisualizer = false;
		}
	}
	
	private void stopVisualizer()
	{
		try
		{
			inVisualizer = false;
			LinearLayout mainPane = (LinearLayout) findViewById(R.id.mainPane);
			if ((mainPane != null) && (visualizerView != null))
			{
				// Focus goes back to the playlist once the panes reappear.
				listView.setFocusableInTouchMode(true);
				listView.requestFocus();
				visualizerView.setVisibility(View.GONE);
				LinearLayout leftPane = (LinearLayout) findViewById(R.id.leftPane);
				if (leftPane != null)
				{
					leftPane.setVisibility(View.VISIBLE);
				}
				LinearLayout playlistButtons = (LinearLayout) findViewById(R.id.playlistButtons);
				if (playlistButtons != null)
				{
					playlistButtons.setVisibility(View.VISIBLE);
				}
				LinearLayout rightPane = (LinearLayout)findViewById(R.id.rightPane);
				if (rightPane != null)
				{
					rightPane.setVisibility(View.VISIBLE);
				}
				// Undoes the window flags set in startVisualizer and shows the action bar again.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
				final ActionBar bar = this.getActionBar();
				bar.show();
			}
		}
		catch (Exception e)
		{
			Log.e("PlayListerActivity.stopVisualizer", Util.getStackTrace(e));
		}
	}
	
	private void changeVisualization()
	{
		try
		{
			if (visualizerView != null)
			{
				visualizerView.clearRenderers();
				// Cycles 1 to 5: from 5 the index becomes 6, which wraps to 1.
				visualization++;
				if (visualization > 5)
				{
					visualization = 1;
				}
				visualizerView.addRenderer(VisualizerFactory.getRenderer(visualization));
			}
		}
		catch (Exception e)
		{
			Log.e("PlayListerActivity.changeVisualization", Util.getStackTrace(e));
			// A failure here also clears the visualizer flag, so the next back press leaves the
			// activity.
			inVisualizer = false;
		}
	}

	private void loadPlaylist()
	{
		FileChooserDialog fileDialog = new FileChooserDialog(this, "FileOpen",
			new FileChooserDialog.SimpleFileDialogListener()
		{
			@Override
			public void onChosenDir(String chosenDir)
			{
				// The code in this function will be executed when the dialog OK button is pushed
				List<Mp3Data> tempList = null;
				try
				{
					tempList = XmlHandler.loadXmlList(listView.getContext(), Mp3Data.class, chosenDir);
				}
				catch (Exception e)
				{
					Log.e("PlayListerActivity.loadPlaylist", Util.getStackTrace(e));
				}
				// Loaded songs are appended to the current playlist rather than replacing it. An
				// unreadable file and an empty file both show the same toast.
				if ((tempList != null) && (tempList.size() > 0))
				{
					Mp3DataAdapter mda = (Mp3DataAdapter) listView.getAdapter();
					if (mda != null)
					{
						mda.addAll(tempList);
					}
					updateStatuses();
				}
				else
				{
					Toast.makeText(listView.getContext(), "Playlist contains no songs.", Toast.LENGTH_SHORT).show();
				}
			} // public void onChosenDir(String chosenDir)
		});
		// No file name is suggested when opening.
		fileDialog.Default_File_Name = "";
		fileDialog.chooseFile_or_Dir();
	}
	
	private void savePlaylist()
	{
		FileChooserDialog fileDialog = new FileChooserDialog(this, "FileSave",
			new FileChooserDialog.SimpleFileDialogListener()
		{
			@Override
			public void onChosenDir(String chosenDir)
			{
				// The code in this function will be executed when the dialog OK button is pushed
				List<Mp3Data> list;
				Mp3DataAdapter mda = (Mp3DataAdapter) listView.getAdapter();
				// Saves the whole playlist to the chosen path; an empty playlist writes nothing
				// and shows a toast.
				if ((mda != null) && (!mda.isEmpty()))
				{
					list = mda.getItems();
					try
					{
						XmlHandler.saveXmlList(listView.getContext(), list, chosenDir);
					}
					catch (Exception e)
					{
						Log.e("PlayListerActivity.savePlaylist", Util.getStackTrace(e));
					}
				}
				else
				{
					Toast.makeText(listView.getContext(), "Playlist contains no songs.", Toast.LENGTH_SHORT).show();
				}
			} // public void onChosenDir(String chosenDir)
		});
		// Suggested name for the saved file.
		fileDialog.Default_File_Name = "playlist.xml";
		fileDialog.chooseFile_or_Dir();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		// Media keys are consumed while this activity has focus; any other key goes to the default
		// handling.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				processPrevious();
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				processStop();
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				processPlay();
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				processNext();
				break;
			default :
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}
	
	private void drawLeftPane()
	{
		LinearLayout leftPane = (LinearLayout) findViewById(R.id.leftPane);
		if (leftPane != null)
		{
			// Views are removed first so that drawing again does not duplicate them; the library
			// goes above the mode buttons.
			leftPane.removeAllViews();
			drawMediaLibrary(leftPane);
			drawModeButtons(leftPane);
		}
	}

	private void drawButtons()
	{
		LinearLayout playlistButtons = (LinearLayout) findViewById(R.id.playlistButtons);
		if (playlistButtons != null)
		{
			// Cleared before redrawing, for the same reason as the other panes.
			playlistButtons.removeAllViews();
			drawMediaLibraryButtons(playlistButtons);
		}
	}
	
    private void drawRightPane()
	{
		LinearLayout rightPane = (LinearLayout) findViewById(R.id.rightPane);
		if (rightPane != null)
		{
			// Player display, playlist and status row are added in this order from top to bottom.
			rightPane.removeAllViews();
			drawMediaPlayer(rightPane);
			drawPlayList(rightPane);
			drawMediaStatus(rightPane);
		}
	}
    
    private void drawMediaLibrary(LinearLayout leftPane)
    {
    	try
    	{
	    	SearchView searchView;
	    	LinearLayout ll;
			mediaView = GraphicFactory.prepareList(R.drawable.border, this);
			// The adapter gets its own list filled from songList, so searches that clear it leave
			// songList intact.
			Mp3DataAdapter adapter = new Mp3DataAdapter(this, R.layout.list_row, new ArrayList<Mp3Data>()); 
			if (songList != null)
			{
				adapter.addAll(songList);
			}
			else
			{
				Util.print(this, "No songs found in current media library.");
			}
			mediaView.setAdapter(adapter);
			mediaView.setTextFilterEnabled(true);
			mediaView.setLongClickable(true);
			// Creating the action mode returns true and the other callbacks do nothing, so no
			// action menu items are offered.
			mediaView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener()
			{
				@Override
				public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu)
				{
					return false;
				}
				
				@Override
				public void onDestroyActionMode(android.view.ActionMode mode)
				{
				}
				
				@Override
				public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu)
				{
					return true;
				}
				
				@Override
				public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item)
				{
					return false;
				}
				
				@Override
				public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked)
				{
				}
			});
			mediaView.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					try 
					{
						Mp3DataAdapter mda = ((Mp3DataAdapter) parent.getAdapter());
						if (mda != null)
						{
							// A short tap only toggles selection; songs move to the playlist
							// through the add buttons.
							mda.toggleSelection(position);
						}
					} 
					catch (Exception e) 
					{
						Log.e("PlayListerActivity.onItemClick", Util.getStackTrace(e));
					}
				}
			});
			mediaView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
				{
					try
					{

						Mp3DataAdapter mda = (Mp3DataAdapter) parent.getAdapter();
						if (mda != null)
						{
							Mp3Data md = mda.getItem(position);
							if (md != null)
							{
								Mp3DataAdapter mda2 = (Mp3DataAdapter) listView.getAdapter();
								if (mda2 != null)
								{
									// A long press adds that one song to the playlist at once and
									// clears the library selection.
									mda2.add(md);
									mda.clearSelection();
								}
							}
							updateStatuses();
						}
					}
					catch (Exception e)
					{
						Log.e("PlayListerActivity.onItemLongClick", Util.getStackTrace(e));
					}
					return true;
				}
			});
			searchView = GraphicFactory.prepareSearch(R.drawable.border_black, this);
			GraphicFactory.changeSearchViewTextColor(searchView, getResources());
			searchView.setOnQueryTextListener(new OnQueryTextListener()
			{
				@Override
				public boolean onQueryTextSubmit(String query)
				{
					// On submit, the library list is refilled with the findResults matches and the
					// count is updated.
					List<Mp3Data> mdList = findResults(query);
					Mp3DataAdapter mda = (Mp3DataAdapter) mediaView.getAdapter();
					if (mda != null)
					{
						mda.clear();
						for (int i = 0; i < mdList.size(); i++)
						{
							Mp3Data md = mdList.get(i);
							if (md != null)
							{
								mda.add(md);
							}
						}
						updateResults();
					}
					return true;
				}
				
				@Override
				public boolean onQueryTextChange(String newText)
				{
					// Only an emptied query is handled while typing: the full library is restored.
					// Non-empty text filters only on submit.
					if (("".equals(newText)) && (songList != null))
					{
						Mp3DataAdapter mda = (Mp3DataAdapter) mediaView.getAdapter();
						if (mda != null)
						{
							mda.clear();
							for (int i = 0; i < songList.size(); i++)
							{
								Mp3Data md = songList.get(i);
								if (md != null)
								{
									mda.add(md);
								}
							}
							updateResults();
						}
					}
					return true;
				}
			});
			ll = GraphicFactory.prepareLayout(0, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL, WRAP_CONTENT, false, this);
			// resultText is created here, so updateResults depends on this method having run.
			resultText = GraphicFactory.prepareText("", 30, WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, R.color.white, true, this);
			resultText.setSingleLine();
			resultText.setPadding(30, 0, 30, 0);
			ll.addView(searchView);
			ll.addView(resultText);
			leftPane.addView(ll);
			leftPane.addView(mediaView);
    	}
    	catch (Exception e1)
    	{
			Log.e("PlayListerActivity.drawMediaLibrary", Util.getStackTrace(e1));
		}
	}

    private void drawModeButtons(LinearLayout leftPane)
	{
		try
		{
			ImageButton imageVisualize;
			// Holds the single visualizer button under the library list.
			LinearLayout modeButtons = GraphicFactory.prepareLayout(0, LinearLayout.HORIZONTAL, Gravity.CENTER_HORIZONTAL, GraphicFactory.getIconSize(0.05f, this), true, this);
			imageVisualize = GraphicFactory.prepareButton("visualizeButton", R.drawable.eye, 0.05f, false, 0, 0, 0, 0, this);
			imageVisualize.setOnClickListener(this);
			modeButtons.addView(imageVisualize);
			leftPane.addView(modeButtons);
		}
		catch (Exception e)
		{
			Log.e("PlayListerActivity.drawModeButtons", Util.getStackTrace(e));
		}
	}
    
    private void drawMediaLibraryButtons(LinearLayout playlistButtons)
	{
		// Spacing passed in the same margin slot for every button after the first.
		int separator = 30;
		try
		{
			ImageButton imageAdd;
			ImageButton imageRemove;
			ImageButton imageAddAll;
			ImageButton imageRemoveAll;
			imageAdd = GraphicFactory.prepareButton("addButton", R.drawable.arrow_right, 0.05f, false, 0, 0, 0, 0, this);
			imageAdd.setOnClickListener(this);
			playlistButtons.addView(imageAdd);
			imageRemove = GraphicFactory.prepareButton("removeButton", R.drawable.arrow_left, 0.05f, false, 0, separator, 0, 0, this);
			imageRemove.setOnClickListener(this);
			playlistButtons.addView(imageRemove);
			imageAddAll = GraphicFactory.prepareButton("addAllButton", R.drawable.add_all, 0.05f, false, 0, separator, 0, 0, this);
			imageAddAll.setOnClickListener(this);
			playlistButtons.addView(imageAddAll);
			imageRemoveAll = GraphicFactory.prepareButton("removeAllButton", R.drawable.remove_all, 0.05f, false, 0, separator, 0, 0, this);
			imageRemoveAll.setOnClickListener(this);
			playlistButtons.addView(imageRemoveAll);
		}
		catch (Exception e)
		{
			Log.e("PlayListerActivity.drawMediaLibraryButtons", Util.getStackTrace(e));
		}
	}

    private void drawMediaPlayer(LinearLayout rightPane)
	{
		try
		{
			ImageButton imagePrevious;
			ImageButton imageStop;
			ImageButton imageNext;
			ImageButton imageShuffle;
			int controlMarginBorder = 5;
			LinearLayout display = GraphicFactory.prepareLayout(R.drawable.border, LinearLayout.VERTICAL, Gravity.CENTER_HORIZONTAL, GraphicFactory.getIconSize(0.1f, this), false, this);
			// display title and duration
			titleText = GraphicFactory.prepareText(getResources().getString(R.string.default_title_output), 30, LinearLayout.LayoutParams.MATCH_PARENT, GraphicFactory.getIconSize(0.05f, this), R.color.white, false, this);
			titleText.setSingleLine();
			display.addView(titleText);
			durationText = GraphicFactory.prepareText(getResources().getString(R.string.default_duration_output), 30, LinearLayout.LayoutParams.MATCH_PARENT, GraphicFactory.getIconSize(0.05f, this), R.color.white, true, this);
			durationText.setSingleLine();
			display.addView(durationText);
			rightPane.addView(display);
			seekBar = GraphicFactory.prepareSeekBar(R.drawable.progress, R.drawable.thumb, this);
			// Seeking happens only when the thumb is released, so dragging does not restart the
			// stream at each step.
			seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2)
				{
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar arg0)
				{
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar arg0)
				{
					if (mp != null)
					{
						mp.seekTo(arg0.getProgress());
					}
				}
			});
			rightPane.addView(seekBar);

			LinearLayout controlButtons = GraphicFactory.prepareLayout(0, LinearLayout.HORIZONTAL, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, WRAP_CONTENT, false, this);
			imagePrevious = GraphicFactory.prepareButton("previousButton", R.drawable.previous, 0.07f, true, 0, 0, controlMarginBorder, controlMarginBorder, this);
			imagePrevious.setOnClickListener(this);
			controlButtons.addView(imagePrevious);
			// Kept as a field because processPlay, startSong and processStop change its icon.
			playButton = GraphicFactory.prepareButton("playButton", R.drawable.play, 0.07f, true, controlMarginBorder, 0, controlMarginBorder, controlMarginBorder, this);
			playButton.setOnClickListener(this);
			controlButtons.addView(playButton);
			imageStop = GraphicFactory.prepareButton("stopButton", R.drawable.stop, 0.07f, true, controlMarginBorder, 0, controlMarginBorder, controlMarginBorder, this);
			imageStop.setOnClickListener(this);
			controlButtons.addView(imageStop);
			imageNext = GraphicFactory.prepareButton("nextButton", R.drawable.next, 0.07f, true, controlMarginBorder, 0, controlMarginBorder, controlMarginBorder, this);
			imageNext.setOnClickListener(this);
			controlButtons.addView(imageNext);
			imageShuffle = GraphicFactory.prepareButton("shuffleButton", R.drawable.shuffle, 0.07f, true, controlMarginBorder, 0, 0, controlMarginBorder, this);
			imageShuffle.setOnClickListener(this);
			controlButtons.addView(imageShuffle);
			rightPane.addView(controlButtons);
		}
		catch (Exception e1)
		{
			Log.e("PlayListerActivity.drawMediaPlayer", Util.getStackTrace(e1));
		}
	}

    private void drawPlayList(LinearLayout rightPane)
	{
		try
		{
			listView = GraphicFactory.prepareList(R.drawable.border, this);
			// The playlist starts empty and is filled by the add actions, by long presses in the
			// library and by loadPlaylist.
			listView.setAdapter(new Mp3DataAdapter(this, R.layout.list_row, new ArrayList<Mp3Data>()));
			listView.setTextFilterEnabled(true);
			listView.setLongClickable(true);
			listView.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					try
					{
						Mp3DataAdapter mda = (Mp3DataAdapter) parent.getAdapter();
						mda.toggleSelection(position);
					}
					catch (Exception e)
					{
						Log.e("PlayListerActivity.onItemClick", Util.getStackTrace(e));
					}
				}
			});
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
				{
					try
					{
						Mp3DataAdapter mda = (Mp3DataAdapter) parent.getAdapter();
						if (mda != null)
						{
							Mp3Data md = mda.getItem(position);
							if (md != null)
							{
								// processStop sets STOPPED, or leaves OTHER when there is no
								// player, so the processPlay call always takes the branch that
								// starts the newly marked song instead of toggling pause.
								processStop();
								mda.setCurrentSong(md);
								processPlay();
							}
						}
					}
					catch (Exception e)
					{
						Log.e("PlayListerActivity.onItemLongClick", Util.getStackTrace(e));
					}
					return true;
				}
			});
			listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener()
			{
				@Override
				public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu)
				{
					return false;
				}
				
				@Override
				public void onDestroyActionMode(android.view.ActionMode mode)
				{
				}
				
				@Override
				public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu)
				{
					return true;
				}
				
				@Override
				public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item)
				{
					return false;
				}
				
				@Override
				public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked)
				{
				}
			});
			rightPane.addView(listView);
		}
		catch (Exception e1)
		{
			Log.e("PlayListerActivity.drawPlayList", Util.getStackTrace(e1));
		}
	}

    private void drawMediaStatus(LinearLayout rightPane)
	{
		try
		{
			AutoResizeTextView labelSongsText;
			AutoResizeTextView labelTimeText;
			// Row of labels and values; the two value texts are kept as fields for updateStatuses.
			LinearLayout statusMenu = GraphicFactory.prepareLayout(R.drawable.border, LinearLayout.HORIZONTAL, Gravity.CENTER |Gravity.CENTER_VERTICAL, GraphicFactory.getIconSize(0.05f, this), true, this);
			labelSongsText = GraphicFactory.prepareText(getResources().getString(R.string.label_total_songs) + ":", 30, LinearLayout.LayoutParams.MATCH_PARENT, WRAP_CONTENT, R.color.white, false, this);
			labelSongsText.setSingleLine();
			totalSongsText = GraphicFactory.prepareText(getResources().getString(R.string.default_total_songs_output), 30, LinearLayout.LayoutParams.MATCH_PARENT, WRAP_CONTENT, R.color.textArtistColor, true, this);
			totalSongsText.setSingleLine();
			labelTimeText = GraphicFactory.prepareText(getResources().getString(R.string.label_total_time) + ":", 30, LinearLayout.LayoutParams.MATCH_PARENT, WRAP_CONTENT, R.color.white, false, this);
			labelTimeText.setSingleLine();
			totalTimeText = GraphicFactory.prepareText(getResources().getString(R.string.default_total_time_output), 30, LinearLayout.LayoutParams.MATCH_PARENT, WRAP_CONTENT, R.color.textArtistColor, true, this);
			totalTimeText.setSingleLine();
			statusMenu.addView(labelSongsText);
			statusMenu.addView(totalSongsText);
			statusMenu.addView(labelTimeText);
			statusMenu.addView(totalTimeText);
			rightPane.addView(statusMenu);
		}
		catch (Exception e)
		{
			Log.e("PlayListerActivity.drawMediaStatus", Util.getStackTrace(e));
		}
	}
}
