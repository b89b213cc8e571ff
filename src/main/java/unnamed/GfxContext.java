/*
 * Holds a platform Graphics plus the current FontWrapper and forwards drawing, clipping and colour
 * calls to the Graphics. Text drawing goes through drawText, which hands off to
 * AlignedTextRenderer when that is the current font. Two static helpers split a combined anchor
 * into its vertical and horizontal bits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class GfxContext
{
	public Graphics graphics;
	public FontWrapper font;

	/**
	 * The font field starts as a wrapper of the Graphics' own font, so drawText and widgets can
	 * measure text before any setFont call.
	 */
	public GfxContext(final Graphics graphics)
	{
		this.font = null;
		this.graphics = graphics;
		this.font = new FontWrapper(graphics.getFont());
	}

	/**
	 * Leaves graphics and font null; both must be assigned before any drawing call, since every
	 * instance method dereferences graphics.
	 */
	public GfxContext()
	{
	}

	public final void translate(final int dx, final int dy)
	{
		this.graphics.translate(dx, dy);
	}

	/**
	 * Updates the wrapper and the Graphics together so later measurement and drawing agree. font_
	 * must wrap a non-null Font, since its getFont result is passed to Graphics.
	 */
	public final void setFont(final FontWrapper font_)
	{
		this.font = font_;
		this.graphics.setFont(this.font.getFont());
	}

	public static RecordCache createStore(final String name)
	{
		return new RecordCache(name);
	}

	public final void setClip(final int x, final int y, final int width, final int height)
	{
		this.graphics.setClip(x, y, width, height);
	}

	public final void clipRect(final int x, final int y, final int width, final int height)
	{
		this.graphics.clipRect(x, y, width, height);
	}

	public final void setColor(final int RGB)
	{
		this.graphics.setColor(RGB);
	}

	public final void fillRect(final int x, final int y, final int width, final int height)
	{
		this.graphics.fillRect(x, y, width, height);
	}

	public final void drawLine(final int x1, final int y1, final int x2, final int y2)
	{
		this.graphics.drawLine(x1, y1, x2, y2);
	}

	/**
	 * Always draws at x = 0; only y and the size are chosen by the caller.
	 */
	public final void drawRectangle(final int y, final int width, final int height)
	{
		this.graphics.drawRect(0, y, width, height);
	}

	/**
	 * Plain wrappers draw through Graphics directly; an AlignedTextRenderer receives this context
	 * so it can translate and restore the origin itself.
	 */
	public final void drawText(final String text, final int x, final int y, final int anchor)
	{
		if (!(this.font instanceof AlignedTextRenderer))
		{
			this.graphics.drawString(text, x, y, anchor);
		}
		else
		{
			((AlignedTextRenderer)this.font).drawAligned(this, text, x, y, anchor);
		}
	}

	public final void drawImage(final PixelImage image, final int x, final int y, final int anchor)
	{
		this.graphics.drawImage(image.image, x, y, anchor);
	}

	/**
	 * Clears the horizontal bits, for example anchor 20 (TOP|LEFT) gives 16.
	 */
	public static int verticalAnchor(final int alignment)
	{
		return (alignment & ~Graphics.LEFT & ~Graphics.HCENTER & ~Graphics.RIGHT);
	}

	/**
	 * Clears the vertical bits, for example anchor 20 (TOP|LEFT) gives 4.
	 */
	public static int horizontalAnchor(final int alignment)
	{
		return (alignment & ~Graphics.TOP & ~Graphics.VCENTER & ~Graphics.BOTTOM);
	}

	public final void drawPoint(final int x, final int y)
	{
		this.graphics.drawLine(x, y, x, y);
	}

	public final void setStrokeStyle(final int STYLE)
	{
		this.graphics.setStrokeStyle(STYLE);
	}

	/**
	 * Any exception from drawRegion, such as a source region outside the image, is discarded, so
	 * the call then draws nothing.
	 */
	public final void drawRegion(final PixelImage image, final int x_src, final int y_src, final int width, final int height, final int x_dest, final int y_dest)
	{
		try
		{
			this.graphics.drawRegion(image.image, x_src, y_src, width, height, Sprite.TRANS_NONE, x_dest, y_dest, Graphics.TOP | Graphics.LEFT);
		}
		catch (java.lang.Exception e)
		{
		}
	}
}
