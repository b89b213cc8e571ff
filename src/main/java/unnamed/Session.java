package unnamed;

/**
 * The application's settings, kept in a {@link RecordCache}.
 */
public final class Session {

    /** Suffix of the string table: "/common." + appName. */
    public static final String appName = "uploader";

    /** Size of the title font: 0 small, 1 medium, 2 large. */
    public static final String titleFontKey = "font.title";
    /** Size of the body font: 0 small, 1 medium, 2 large. */
    public static final String bodyFontKey = "font.body";

    private static Session instance = null;

    private final RecordCache cache;

    private Session(RecordCache cache) {
        this.cache = cache;
    }

    /** Opens the store and makes its session the current one. */
    public static void init(RecordCache cache) {
        // The store is opened before the session becomes current; a second init replaces the
        // session.
        cache.open();
        instance = new Session(cache);
    }

    /**
     * Null until init.
     */
    public static Session current() {
        return instance;
    }

    /** The value stored under key, or defaultText when there is none. */
    public String get(String key, String defaultText) {
        // Keys and values are stored as UTF-8 bytes; a key not found gives the default.
        byte[] value = cache.get(StringUtil.encodeUtf8(key));
        if (value == null) {
            return defaultText;
        }
        return StringUtil.decodeUtf8(value);
    }

    public boolean close() {
        return cache.close();
    }
}
