package si.garnodor.playlister.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import si.garnodor.playlister.R;
import si.garnodor.playlister.holders.ViewHolder;
import si.garnodor.playlister.objects.Mp3Data;
import si.garnodor.playlister.util.Util;

/**
 * This class connects Mp3Data objects with user interface.
 */
@SuppressLint("InflateParams")
public class Mp3DataAdapter extends ArrayAdapter<Mp3Data> {

    List<Mp3Data> mItems;
    /**
     * Keys are adapter positions, not songs, so reordering or removing items shifts what they
     * mark. Shuffle clears them for this reason.
     */
    SparseBooleanArray mSelectedItemsIds;

    /** Currently playing song */
    Mp3Data currentSong;

    /**
     * Constructor
     * 
     * @param context
     *            Context of the calling activity
     * @param resource
     *            GUI row resource
     * @param objects
     *            Mp3Data objects
     */
    public Mp3DataAdapter(Context context, int resource, List<Mp3Data> objects) {
	super(context, resource, objects);
	mItems = objects;
	mSelectedItemsIds = new SparseBooleanArray();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ArrayAdapter#getCount()
     */
    @Override
    public int getCount() {
	// A null list counts as empty.
	return mItems != null ? mItems.size() : 0;
    }
    
    /**
     * Gets the total running time of cumulated Mp3Data objects.
     * 
     * @return long Sum of the song lengths.
     */
    public long getTotalTime() {
	// Null songs add nothing; an empty or null list gives 0.
	if (mItems != null && mItems.size() > 0) {
	    long totalLength = 0;
	    for (int i = 0; i < mItems.size(); i++) {
		Mp3Data song = mItems.get(i);
		if (song != null) {
		    totalLength += song.getLength();
		}
	    }
	    return totalLength;
	}
	return 0;
    }

    /**
     * Returns the object for connection
     * 
     * @param position
     *            Position in Adapter
     * @return Mp3Data object
     */
    @Override
    public Mp3Data getItem(int position) {
	return mItems.get(position);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ArrayAdapter#getPosition(java.lang.Object)
     */
    @Override
    public int getPosition(Mp3Data item) {
	return mItems.indexOf(item);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	Mp3Data rowData = getItem(position);
	ViewHolder holder;
	// Recycled rows reuse the ViewHolder kept in the view tag, so every field below must be set on
	// every call.
	if (convertView == null) {
	    LayoutInflater mInflater = (LayoutInflater) getContext()
		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    convertView = mInflater.inflate(R.layout.list_row, null);
	    holder = new ViewHolder(convertView);
	    convertView.setTag(holder);
	} else {
	    holder = (ViewHolder) convertView.getTag();
	}
	// GET ELEMENT
	ImageView image = holder.getImage();
	image.setBackground(Util.getIconByType(rowData.getGenre(),
		getContext()));

	TextView title = holder.getTitle();
	title.setText(rowData.getTitle() + " (" + rowData.getDuration() + ")");

	TextView artist = holder.getArtist();
	artist.setText(rowData.getArtist());

	TextView genre = holder.getGenre();
	genre.setText(rowData.getGenre());

	// A selection highlight takes precedence over the current-song highlight.
	if (isSelected(position)) {
	    convertView.setBackground(parent.getResources().getDrawable(R.drawable.pressed));
	} else if (rowData.equals(currentSong)) {
		    convertView.setBackground(parent.getResources().getDrawable(R.drawable.selected));
	} else {
		convertView.setBackgroundColor(Color.TRANSPARENT);
	}

	return convertView;
    }

    /**
     * Sets data from a different thread
     * 
     * @param mHandler
     *            Handler of the UI thread.
     * @param newData
     *            List<Mp3Data>
     */
    public void setDataFromAnyThread(Handler mHandler,
	    final List<Mp3Data> newData) {
	// The swap and the refresh both run on the handler's thread. The adapter keeps the given list
	// itself, not a copy.
	mHandler.post(new Runnable() {
	    @Override
	    public void run() {
		mItems = newData;
		notifyDataSetChanged();
	    }
	});
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ArrayAdapter#remove(java.lang.Object)
     */
    @Override
    public void remove(Mp3Data object) {
	mItems.remove(object);
	notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ArrayAdapter#add(java.lang.Object)
     */
    @Override
    public void add(Mp3Data object) {
	mItems.add(object);
	notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ArrayAdapter#clear()
     */
    @Override
    public void clear() {

	mItems.clear();
	notifyDataSetChanged();
    }

    /**
     * Getter for the linked object list.
     * 
     * @return
     */
    public List<Mp3Data> getItems() {
	return mItems;
    }

    /**
     * Toggle selection of the list element.
     * 
     * @param position
     *            Position in the Adapter
     */
    public void toggleSelection(int position) {
	selectView(position, !isSelected(position));
	notifyDataSetChanged();
    }

    /**
     * Returns the selected state of the element in adapter.
     * 
     * @param position
     *            Position in the Adapter
     * @return true if selected
     */
    public boolean isSelected(int position) {
	// Positions never set read as false.
	return mSelectedItemsIds.get(position);
    }

    /**
     * Removes all selections.
     */
    public void clearSelection() {
	// Replaces the array rather than clearing it, so an array obtained earlier from getSelectedIds
	// keeps the old selection.
	mSelectedItemsIds = new SparseBooleanArray();
	notifyDataSetChanged();
    }

    /**
     * Toggles the selection on element in adapter position.
     * 
     * @param position
     *            Position in the Adapter
     * @param value
     *            Requested state
     */
    public void selectView(int position, boolean value) {
	// Only true entries are stored, so size() equals the number of selected rows.
	if (value)
	    mSelectedItemsIds.put(position, value);
	else
	    mSelectedItemsIds.delete(position);
	notifyDataSetChanged();
    }

    /**
     * Returns the number of selected elements that the list still holds.
     * 
     * @return count
     */
    public int getSelectedCount() {
	return getSelectedItems().size();
    }

    /**
     * Returns the list of selected Ids
     * 
     * @return mSelectedItemsIds
     */
    public SparseBooleanArray getSelectedIds() {
	return mSelectedItemsIds;
    }


	/**
	 * Walks in position order, so the first element is the lowest selected position that holds a
	 * song.
	 */
	public List<Mp3Data> getSelectedItems() {
	    List<Mp3Data> list = new ArrayList<Mp3Data>();
	    for (int i = 0; i < mItems.size(); i++) {
		if (isSelected(i)) {
		    Mp3Data md = mItems.get(i);
		    if (md != null) {
			list.add(md);
		    }
		}
	    }
	    return list;
	}

    /**
     * Does not call notifyDataSetChanged; the highlight changes on the next redraw.
     */
    public void setCurrentSong(Mp3Data currentSong) {
        this.currentSong = currentSong;
    }
    
    /**
     * Returns next song to be played. If a song is selected, the first
     * selected song is returned.
     * 
     * @return Mp3Data object.
     */
    public Mp3Data getNextSong() {

	// With a selection, returns the first selected song itself, not the one after it.
	if (!isEmpty()) {
	    if (getSelectedCount() > 0) {
		List<Mp3Data> selected = getSelectedItems();
		Mp3Data cd = selected.get(0);
		int pos = getPosition(cd);
		if (pos > getCount() - 1)
		    {
		    pos = 0;
		    }
		return getItem(pos);
	    } else if (getCurrentSong() != null) {
		Mp3Data cd = getCurrentSong();
		int pos = getPosition(cd);
		// Wraps to the start: with 5 songs, position 4 becomes 5 and then 0.
		pos += 1;

		if (pos > getCount() - 1)
		    {
		    pos = 0;
		    }
		return getItem(pos);
	    } else if (!this.isEmpty()) {
		Mp3Data item = this.getItem(0);
		if (item != null) {
		    return item;
		}
	    }
	} else {
	    // Shows a Toast, so this must run on the UI thread.
	    Toast.makeText(getContext(), "Playlist is empty.",
		    Toast.LENGTH_SHORT).show();
	}

	return null;
    }

    public Mp3Data getPreviousSong() {

	if (!isEmpty()) {
	    if (getSelectedCount() > 0) {
		List<Mp3Data> selected = getSelectedItems();
		Mp3Data cd = selected.get(0);
		int pos = getPosition(cd);
		if (pos > getCount() - 1)
		    {
		    pos = 0;
		    }
		return getItem(pos);
	    } else if (getCurrentSong() != null) {
		Mp3Data cd = getCurrentSong();
		int pos = getPosition(cd);
		// Wraps to the end: with 5 songs, position 0 becomes -1 and then 4.
		pos -= 1;

		if (pos < 0)
		    {
		    pos = getCount() - 1;
		    }
		return getItem(pos);
	    } else if (!this.isEmpty()) {
		Mp3Data item = this.getItem(0);
		if (item != null) {
		    return item;
		}
	    }
	} else {
	    Toast.makeText(getContext(), "Playlist is empty.",
		    Toast.LENGTH_SHORT).show();
	}

	return null;
    }

    /**
     * Returns current song
     * 
     * @return Mp3Data object.
     */
    public Mp3Data getCurrentSong() {
	// This getter has side effects: the first selected song, or item 0 as a fallback, is stored as
	// the current song.
	if (getSelectedCount() > 0) {
	    Mp3Data sd = getSelectedItems().get(0);
	    if (sd != null) {
		setCurrentSong(sd);
		return sd;
	    }
	} else if (currentSong != null) {
	    return currentSong;

	} else if (!this.isEmpty()) {
	    Mp3Data item = this.getItem(0);
	    if (item != null) {
		setCurrentSong(item);
		return item;
	    }
	} else {
	    Toast.makeText(getContext(), "Playlist is empty.",
		    Toast.LENGTH_SHORT).show();
	}

	return null;
    }

    public void shuffle() {
	List<Mp3Data> songList = getItems();
	if (songList != null && songList.size() > 0) {
	    // Shuffles the shared list in place, so any holder of getItems sees the new order. The
	    // selection is cleared because its position keys no longer match.
	    Collections.shuffle(songList);
	    clearSelection();
	}
    }
}
