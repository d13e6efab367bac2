/*
 * Wraps one list row view and finds its icon, title, artist and genre children by id only when
 * first asked, keeping each found view so later calls skip the search.
 */
package si.garnodor.playlister.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import si.garnodor.playlister.R;

public class ViewHolder {

    private View mRow;
    private ImageView image = null;
    private TextView title = null;
    private TextView artist = null;
    private TextView genre = null;

    public ViewHolder(View row) {
        mRow = row;
    }

    public ImageView getImage() {
        // If the row has no child with this id, the field stays null, so the search runs again on
        // every later call.
        if (image == null) {
            image = (ImageView)mRow.findViewById(R.id.musicIcon);
        }
        return image;
    }

    public TextView getTitle()    {
        if (title == null) {
            title = (TextView) mRow.findViewById(R.id.rowTitle);
        }
        return title;
    }
    public TextView getArtist()    {
        if (artist == null) {
            artist = (TextView) mRow.findViewById(R.id.rowArtist);
        }
        return artist;
    }
    public TextView getGenre()    {
        if (genre == null) {
            genre = (TextView) mRow.findViewById(R.id.rowGenre);
        }
        return genre;
    }
}
