package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A storage of localized strings loaded from resource files.
 */
public final class LocalizedStrings
{
	/** Current active singleton-instance lang. */
    private static LocalizedStrings instance = null;
	/** Current language. */
	private static String locale = "en";
	/** Default - common - lang files. */
	private static String[] paths = {"/common"};
	/** Placeholder replacements. */
	private static String[][] replacements = {};
	/** All the localized strings of the currently loaded files. */
	private Hashtable table = new Hashtable();

	/**
	 * Configures the locale, paths and replacements used when the instance
	 * returned by {@link #current} is first created.
	 *
	 * @param newLocale  the locale to load
	 * @param newPaths  the path prefixes to load (each will have
	 *   {@code "." + locale} appended)
	 * @param newReplacements  the replacements to do in the text
	 */
	public static void configure(String newLocale, String[] newPaths, String[][] newReplacements)
	{
		// Takes effect only if called before the first current(); after that, the cached instance
		// is returned unchanged.
		locale = newLocale;
		paths = newPaths;
		replacements = newReplacements;
	}

	/**
	 * Loads all key/value lines from the given resource paths.
	 */
    private LocalizedStrings(String[] newPaths, String newLocale) throws Exception
	{
		String path;
		InputStream src;
		int i = 0;
		while (i < newPaths.length)
		{
			path = newPaths[i];
			src = this.getClass().getResourceAsStream(new StringBuffer().append(path).append(".").append(newLocale).toString());
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			int c;
			try
			{
				// After EOF, read keeps returning -1, so a pending row is flushed once and the
				// loop ends when buf is empty.
				while ((c = src.read()) != -1 || buf.size() > 0) /* ! == EOF, or a last row without a newline */
				{
					// Raw bytes are buffered and a whole row is decoded at once, so multi-byte
					// UTF-8 characters are never split.
					byte b = (byte)c;
					/* Split a key/value row. */
					if (c == 10/*\n*/ || c == -1)
					{
						Vector row = StringUtil.splitTabs(StringUtil.decodeUtf8(buf.toByteArray()));
						Object key   = row.elementAt(0);
						Object value = applyReplacements(row.elementAt(1));
						// A repeated key, in the same file or a later path, overwrites the earlier
						// value.
						this.table.put(key, value);
						buf.reset();
					}
					else
					{
						buf.write(b);
					}
				}
			}
			catch (IOException exception)
			{
				throw new Exception(new StringBuffer().append("Error in reading conf: ").append(exception.getClass()).toString());
			}
			finally
			{
				src.close();
			}
			i++;
		}
	}

	/**
	 * Pairs apply in order, so later pairs see the output of earlier ones. Null replacements leave
	 * the text unchanged.
	 */
	private static Object applyReplacements(Object text)
	{
		String s = (String)text;
		for (int i = 0; (replacements != null) && (i < replacements.length); i++)
		{
			String[] pair = replacements[i];
			s = StringUtil.replaceAll(s, pair[0], pair[1]);
		}
		return s;
	}

	/**
	 * On failure instance stays null, so the next call tries loading again.
	 */
	private static LocalizedStrings getInstance(String[] newPaths, String newLocale)
	{
        if (instance == null)
		{
			try
			{
				instance = new LocalizedStrings(newPaths, newLocale);
			}
			catch (Exception exception)
			{
				return null;
			}
		}
		return instance;
    }

	/**
	 * Retrieves the language handler, creating it on first use.
	 * Returns null if loading failed.
	 */
	public static LocalizedStrings current()
	{
		return getInstance(paths, locale);
    }

    /**
     * Keys are decimal strings, e.g. 42 looks up "42"; a missing key gives null.
     */
    public final String getString(final int title)
	{
        return (String)this.table.get((new StringBuffer().append("").append(title).toString()));
    }
}
