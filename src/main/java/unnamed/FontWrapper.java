/*
 * Wraps a platform Font and forwards height, face, size and width queries to it; subclasses may
 * override these, as AlignedTextRenderer does with no Font at all.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class FontWrapper
{
	private Font font;

	public FontWrapper(final Font font)
	{
		this.font = font;
	}

	public final Font getFont()
	{
		return this.font;
	}

	/**
	 * Fetches the platform font for the given face, style and size and wraps it.
	 */
	public static FontWrapper createFont(final int fontface, final int fontstyle, final int fontsize)
	{
		return new FontWrapper(Font.getFont(fontface, fontstyle, fontsize));
	}

	public int getHeight()
	{
		return this.font.getHeight();
	}

	public int getFace()
	{
		return this.font.getFace();
	}

	public int getSize()
	{
		return this.font.getSize();
	}

	public int stringWidth(final String fontfamily)
	{
		return this.font.stringWidth(fontfamily);
	}

	public int substringWidth(final String fontfamily, final int start, final int end)
	{
		return this.font.substringWidth(fontfamily, start, end);
	}
}
