/*
 * Holds the app's shared constants: feature switches, a library file name, a permission request
 * code and a load count.
 */
package si.garnodor.playlister.constants;

public interface Const {
    String API_KEY = "YOUR_API_KEY";

    String LINKS_FROZEN_UNICORN_URL = "http://www.sample-studio.example/";
    String LIB_XML_FILE = "song_database.plm";

    boolean DEBUG = false;
    boolean USE_ADS = true;
    boolean TRANSLATE_GENRES = true;

    int GET_PERMISSIONS_REQUEST = 1;

    int LOAD_COUNT = 4;
}
