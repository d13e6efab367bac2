/*
 * Reads the device's music library. getSongUris queries the media store for external audio flagged
 * as music and turns each row's id into a content URI. getSong opens one such URI with a retriever
 * supplied by the caller and fills an Mp3Data record from its tags. Both methods log failures
 * instead of throwing: getSongUris returns whatever list it has built so far, and getSong returns
 * null.
 */
package si.garnodor.playlister.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import si.garnodor.playlister.R;
import si.garnodor.playlister.objects.Mp3Data;

public class MusicFactory {


    public static List<Uri> getSongUris(ContentResolver cr) {
        List<Uri> uriList = new ArrayList<>();

        String[] STAR = {"*"};
        // IS_MUSIC is nonzero only for audio flagged as music, which leaves out sounds such as
        // ringtones and notifications.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";

        try {
            Uri target = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            Cursor cursor = cr.query(target, STAR, selection, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int uriIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                        int audioId = cursor.getInt(uriIndex);
                        Uri myUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);

                        uriList.add(myUri);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            Log.e("MusicFactory.getSongUris", Util.getStackTrace(ex));
        }

        return uriList;
    }

    /*
        Retrieves data about selected ID3 tag.
     */
    public static Mp3Data getSong(Uri uri, MediaMetadataRetriever mmr, Context context) {
        Mp3Data song = null;

        try {
            if (uri != null && !"".equals(uri)) {
                song = new Mp3Data();
                song.setUri(uri);

                // Get and set ID3 tag data
                mmr.setDataSource(context, uri);
                String author = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                String genre = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                // A missing duration tag yields null, which Long.valueOf rejects with
                // NumberFormatException, so the whole song becomes null.
                Long length = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

                if (title == null || "".equals(title)) {
                    title = context.getString(R.string.label_unknown);
                }
                if (author == null || "".equals(author)) {
                    author = context.getString(R.string.label_unknown);
                }
                if (genre == null || "".equals(genre)) {
                    genre = context.getString(R.string.label_unknown);
                }

                song.setTitle(title);
                song.setArtist(author);
                song.setGenre(genre);
                // Duration is in milliseconds. Integer division gives whole seconds for the
                // display string, e.g. 215500 ms becomes 215, while setLength keeps the raw
                // milliseconds.
                song.setDuration(Util.convertTime(length/1000));
                song.setLength(length);
            }
        } catch (Exception ex) {
            Log.e("MusicFactory.getSong", Util.getStackTrace(ex));
            // Any failure throws away the partly filled record.
            song = null;
        }

        return song;
    }
}
