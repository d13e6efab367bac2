package si.garnodor.playlister.objects;

import android.net.Uri;

/**
 * One song of the library or the playlist. XmlHandler stores every declared field by its name, so
 * the fields are object types it can read back, and none is static.
 */
public class Mp3Data {

    private Uri uri;
    private String title;
    private String artist;
    private String genre;
    /** Shown duration, such as "3:35". */
    private String duration;
    /** Length in milliseconds. */
    private Long length;

    public Mp3Data() {
    }

    public Uri getUri() {
	return uri;
    }

    public void setUri(Uri uri) {
	this.uri = uri;
    }

    public String getTitle() {
	return title;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public String getArtist() {
	return artist;
    }

    public void setArtist(String artist) {
	this.artist = artist;
    }

    public String getGenre() {
	return genre;
    }

    public void setGenre(String genre) {
	this.genre = genre;
    }

    public String getDuration() {
	return duration;
    }

    public void setDuration(String duration) {
	this.duration = duration;
    }

    public Long getLength() {
	return length;
    }

    public void setLength(Long length) {
	this.length = length;
    }
}
