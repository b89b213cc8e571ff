package unnamed;

import java.util.Vector;

/**
 * Wraps the text of a {@link Captioned} into lines that fit a width; also
 * holds the right-to-left flag of the language in use.
 */
public final class Localizer
{
	/** True for a right-to-left language (Hebrew). */
	static boolean rightToLeft = false;

	/** True once {@link #layout} has run since the last {@link #reset}. */
	public boolean laidOut = false;

	public int lineCount = 0;

	private final Captioned captioned;

	private final Vector lines = new Vector();

	public Localizer(Captioned captioned)
	{
		this.captioned = captioned;
	}

	/**
	 * Sets right-to-left text for Hebrew.
	 *
	 * @param lang a language or locale name, such as "he_IL"
	 */
	public static void apply(String lang)
	{
		lang = lang.toLowerCase();
		rightToLeft = lang.startsWith("he") || lang.startsWith("iw");
	}

	/**
	 * Breaks the text into lines no wider than width, at spaces where it
	 * can; a new line character always breaks, and a word wider than the
	 * width stands alone on its line.
	 */
	public void layout(FontWrapper font, int width)
	{
		String text = this.captioned.getText();
		int length = text.length();
		int start = 0;
		this.lines.removeAllElements();

		while (start < length)
		{
			int end = start;
			int lastSpace = -1;
			while (end < length && text.charAt(end) != '\n'
					&& (end == start || this.captioned.measureText(text, font, start, end + 1 - start) <= width))
			{
				if (text.charAt(end) == ' ')
					lastSpace = end;
				end++;
			}

			if (end < length && text.charAt(end) != '\n' && text.charAt(end) != ' ')
			{
				if (lastSpace > start)
				{
					end = lastSpace;
				}
				else
				{
					// one word wider than the line: keep it whole
					while (end < length && text.charAt(end) != ' ' && text.charAt(end) != '\n')
						end++;
				}
			}

			this.lines.addElement(text.substring(start, end));
			start = end;
			if (start < length && (text.charAt(start) == ' ' || text.charAt(start) == '\n'))
				start++;
		}

		this.lineCount = this.lines.size();
		this.laidOut = true;
	}

	/** The line at index, or "" past the last line. */
	public String lineAt(int index)
	{
		if (index < 0 || index >= this.lineCount)
			return "";

		return (String) this.lines.elementAt(index);
	}

	public void reset()
	{
		this.laidOut = false;
	}
}
