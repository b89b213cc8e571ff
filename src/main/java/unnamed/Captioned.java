package unnamed;

/**
 * An item whose text {@link Localizer} wraps into lines.
 */
public interface Captioned
{
	/** Width of len characters of text from start, in the given font. */
	int measureText(String text, FontWrapper font, int start, int len);

	String getText();
}
