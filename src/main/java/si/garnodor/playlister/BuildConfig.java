package si.garnodor.playlister;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
