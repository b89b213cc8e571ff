/*
 * Draws a caption with an optional icon, either as one line shortened with "..." or wrapped into
 * several lines. paint measures the label and picks the single-line or wrapped path; drawItem then
 * fills the background and focus colors and draws one aligned line. getPreferredHeight mirrors
 * paint's measurements. Wrapped lines are cached in lines until setCaption changes the text, and
 * giving the label an icon switches wrapping off.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text and/or icon item, single line with ellipsis or wrapped.
 */
public class Label extends Widget implements Captioned
{ 
	private int padX = 0;

	private int padY = 0;

	public FontWrapper font = null;

	private PixelImage icon;

	/**
	 *  Subtracted from the single-line height.
	 */
	int adjust = 0;

	/**
	 * Upper bound on the lines wrapLines keeps.
	 */
	private int maxLines = 32767;

	/**
	 * Anchor bits that drawItem reads through GfxContext.verticalAnchor and horizontalAnchor; 20
	 * is Graphics.TOP | Graphics.LEFT.
	 */
	public int styleFlags = 20;

	/** Text color of a line of a paged text. */
	public int textColor = -1;

	/**
	 * Anchor bits for the icon in drawItem; only a LEFT horizontal anchor and a TOP vertical
	 * anchor change where the icon goes.
	 */
	int flags = -1;


	/**
	 * @param caption
	 */
	public Label(String caption)
	{
		this(null, caption);
	}

	/**
	 * @param icon
	 */
	public Label(PixelImage icon)
	{
		this(icon, "");
	}


	/**
	 * @param icon
	 * @param caption
	 */
	public Label(PixelImage icon, String caption)
	{
		this.icon = icon;
		this.caption = caption;
		if (this.icon != null)
			this.wrapped = false;
	}


	public final int measureText(String text, FontWrapper fontWrapper, int y, int c)
	{
		return fontWrapper.substringWidth(text, y, c);
	}

	/**
	 * Draws one line with optional icon, background and alignment.
	 */
	private void drawItem(GfxContext graphics, int width, int height, PixelImage icon, String text)
	{
		int itemHeight = 0;
		int iconHeight = 0;
		FontWrapper font = this.font != null ? this.font : graphics.font;

		if (icon != null){
			iconHeight = icon.image.getHeight() + 2;
			itemHeight = icon.image.getHeight();
		}

		// The icon row is the icon height plus 2 or the row height, whichever is larger. _x
		// centres the icon in it and _y centres the text: a 30-pixel row with 14-pixel text gives
		// _y 7.
		if (height > iconHeight)
			iconHeight = height;

		int textHeight = font.getHeight();
		int _w = measureText(text, font, 0, text.length());
		int _x = (iconHeight - itemHeight - 2) / 2;
		int _y = (height - textHeight - 2) / 2;
		int _xx = 0;
		int _width;

		if (icon != null) 
			_width = 3 + (icon.image.getWidth() + _w);
		else
			_width = _w + 2;

		// _xx starts as the free width, and the switch turns it into the x offset. With width 100,
		// 40-pixel text, no icon and padX 4, _width is 50 and _xx is 50, so HCENTER gives 25,
		// RIGHT 46 and LEFT 4. A line wider than the row leaves _xx at 0.
		int _fi = _width += (2 * this.padX);
		if (width > _width) {
			_xx = width - _width;
			this.width = width;
		}

		int[] _us = new int[2];
		_us[0] = GfxContext.verticalAnchor(this.styleFlags);
		_us[1] = GfxContext.horizontalAnchor(this.styleFlags);
		switch (_us[1]) {
			case Graphics.HCENTER:
				_xx /= 2;
				break;


			case Graphics.LEFT:
				_xx = this.padX;
				break;


			case Graphics.RIGHT:
				_xx -= this.padX;
				break;

		}

		// backgroundColor -2, set by setImages, skips every fill so the panel image shows through.
		// A non-negative topColor or bottomColor splits the normal or focused fill into two
		// halves.
		graphics.setColor(this.backgroundColor >= 0 ? this.backgroundColor : Config.backgroundColor);

		if (this.backgroundColor != -2) {
			if (this.topColor < 0)
				graphics.fillRect(0, 0, width, height);
			else {
				graphics.fillRect(0, 0, width, height / 2);
				graphics.setColor(this.topColor);
				graphics.fillRect(0, height / 2, width, height - height / 2);
			}

			if (this.focused) {
				graphics.setColor(this.getFillColor());
				if (this.bottomColor < 0) {
					graphics.fillRect(0, 0, width, height);
				} else {
					graphics.fillRect(0, 0, width, height / 2);
					graphics.setColor(this.bottomColor);
					graphics.fillRect(0, height / 2, width, height - height / 2);
				}
			}
		}

		// The text color is focusColor when focused and 0 otherwise, unless foregroundColor is
		// set.
		graphics.setColor(this.focused ? Config.focusColor : 0);
		if (this.foregroundColor >= 0) {
			graphics.setColor(this.foregroundColor);
		}

		if (icon != null){

			int i7 = 0;
			// The icon stays at x 0 only for a LEFT anchor in flags and otherwise follows the text
			// offset; a TOP anchor pins it at padY.
			if (GfxContext.horizontalAnchor(this.flags) != Graphics.LEFT)
				i7 = _xx;

			if (GfxContext.verticalAnchor(this.flags) == Graphics.TOP) {
				_x = this.padY;
			}

			graphics.drawImage(this.icon, i7, _x + 1, 20);
			drawString(graphics, text, 2 + icon.image.getWidth() + _xx, _y + 1);
		} else
			drawString(graphics, text, 1 + _xx, _y + 1);
	}


	/**
	 * 
	 * @param gfx
	 * @param text
	 * @param x
	 * @param y
	 */
	private static void drawString(GfxContext gfx, String text, int x, int y)
	{
		// Right-to-left configurations reorder the text through HebrewText.fixHebrewOrder; anchor
		// 20 places it by its top-left corner.
		if (Config.isRightToLeft())
			text = HebrewText.fixHebrewOrder(text);

		gfx.drawText(text, x, y, 20);
	}


	protected void paint(GfxContext graphics, int width, int height)
	{
		PixelImage panelImage = this.focused ? this.focusedImage : this.backgroundImage;
		if (panelImage != null)
			graphics.drawImage(panelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// The previous font is kept and restored at the end, so the label's own font does not
		// carry over to later widgets.
		FontWrapper fontWrapper = graphics.font;
		if (this.font != null)
			graphics.setFont(this.font);

		this.height = 0;
		this.width = 2 * this.padX;
		// With an icon, a caption shorter than 2 characters counts as icon only.
		if (this.icon != null) {
			if (this.caption == null || this.caption.length() < 2)
				this.width += this.icon.image.getWidth() + 2;
			else
				this.width += this.icon.image.getWidth() + 3 + graphics.font.stringWidth(this.caption);

		} else {
			int _v = graphics.font.stringWidth(this.caption);
			this.width += _v + 2;
		}

		if (!this.wrapped) {
			// too wide: binary search for the longest prefix that fits with "..."
			if (this.width > width && (this.icon == null || this.icon.image.getWidth() < width)) {
				String _capt = "";
				this.width = 2 * this.padX;
				int _count = 0;
				int _len = this.caption.length();
				int _mc = 0;

				int _mmc = 0;

				// When the loop ends, _count equals _len, the first length whose "..." form no
				// longer fits. _capt holds the last prefix tried, which is that length or one
				// shorter. Example: 8 characters where 4 fit tries 4, 6 and 5 and ends with a
				// 5-character prefix; dropping two characters then leaves 3 plus "...".
				while (_count != _len) {
					_mc = (_count + _len) / 2;
					_capt = this.caption.substring(0, _mc);
					String _title = _capt + "...";
					_mmc = graphics.font.stringWidth(_title) + 2;

					if (_mmc < width) {
						_count = _mc + 1;
					} else {
						_len = _mc;
					}
				}

				if (_capt.length() > 1) {
					String _str = _capt.substring(0, _capt.length() - 2);
					_capt = _str + "...";
				}
				this.width += graphics.font.stringWidth(_capt) + 2;
				if (this.icon != null) {
					this.width += this.icon.image.getWidth() + 1;
				}
				this.drawItem(graphics, width, height, this.icon, _capt);
			} else
				this.drawItem(graphics, width, height, this.icon, this.caption);

		} else {
			this.width = width;
			FontWrapper codec = this.font != null ? this.font : graphics.font;
			// The wrap width leaves out both paddings and the icon plus a 3-pixel gap. Lines, once
			// built, are reused until setCaption clears them.
			int _width = this.width - (2 * this.padX) - (this.icon != null ? this.icon.image.getWidth() + 3 : 0);
			if (this.lines == null) {
				this.wrapLines(codec, _width);
			}

			this.height = ((2 + codec.getHeight()) * this.lines.size()) + (2 * this.padY);

			int _tx = graphics.graphics.getTranslateY();
			// Each line gets an equal share of the height and the last line takes the rest: 50
			// pixels over 3 lines give 16, 16 and 18. With no lines, py stays 0.
			int py = this.lines.size() > 0 ? height / this.lines.size() : 0;
			int ty = 0;
			Enumeration e = this.lines.elements();

			int _i = 0;

			while (e.hasMoreElements()) {
				String _line = (String) e.nextElement();

				// the last line takes the remaining height
				if (_i == this.lines.size() - 1)
					py = height - ty;

				this.drawItem(graphics, width, py, null, _line);
				graphics.translate(0, py);
				ty += py;
				_i++;
			}

			// Moves back to the saved vertical origin, then draws the first line again together
			// with the icon over the top row.
			graphics.translate(0, _tx - graphics.graphics.getTranslateY());
			String _pattern = this.lines.size() > 0 ? (String) this.lines.elementAt(0) : "";
			this.drawItem(graphics, width, py, this.icon, _pattern);
		}

		graphics.setFont(fontWrapper);
	}


	/**
	 * Splits the caption into non-empty trimmed lines.
	 * 
	 * @param _codec
	 * @param _slot
	 */
	protected final void wrapLines(FontWrapper _codec, int _slot)
	{
		// Localizer lays the caption out to the given width. Lines left empty after trimming are
		// dropped but still count toward maxLines, since _i counts layout lines.
		this.lines = new Vector();
		Localizer _lab = new Localizer(this);
		_lab.layout(_codec, _slot);

		int _i = 0;

		while (_i < _lab.lineCount && _i < this.maxLines) {
			String _cp;
			if ((_cp = _lab.lineAt(_i).trim()).length() > 0)
				this.lines.addElement(_cp);

			_i++;
		}
	}


	public int getPreferredHeight(GfxContext _context)
	{
		FontWrapper font = this.font != null ? this.font : _context.font;
		this.height = 0;
		// A single line is the taller of icon plus 2 and font plus 2, less adjust: a 14-pixel font
		// with adjust 2 gives 14. Wrapped text uses the width from setWrapWidth and 2 plus the
		// font height per line, so 3 lines of a 14-pixel font give 48. padY is added on both sides
		// in either case.
		if (!this.wrapped) {
			if (this.icon != null)
				this.height = 2 + this.icon.image.getHeight() - this.adjust;

			if (2 + font.getHeight() > this.height)
				this.height = 2 + font.getHeight() - this.adjust;
		} else {
			int h = font.getHeight();
			if (this.lines == null)
				this.wrapLines(font, this.width - 2 * this.padX - (this.icon != null ? this.icon.image.getWidth() + 3 : 0));

			if (this.icon != null)
				this.height = 2 + this.icon.image.getHeight();

			int _x7 = (2 + h) * this.lines.size();
			if (_x7 > this.height)
				this.height = _x7;
		}

		this.height += 2 * this.padY;
		return this.height;
	}


	public final String getText()
	{
		return this.caption;
	}


	public final String getCaption()
	{
		return this.caption;
	}


	public final void setCaption(String caption)
	{
		// The current caption must be non-null for equals. Cached lines are dropped only when the
		// text actually changes.
		if (!this.caption.equals(caption)) {
			this.lines = null;
		}

		this.caption = caption;
		this.repaintNeeded = true;
	}

	public final void setWrapWidth(int width)
	{
		// Turns wrapping on for the given width. Lines already wrapped are kept, so a new width
		// takes effect only after setCaption changes the text.
		if (true != this.wrapped)
			this.setVisible(true);

		this.wrapped = true;
		this.width = width;
	}


	public final void setIcon(PixelImage icon)
	{
		// The same icon causes no repaint; a new icon switches wrapping off.
		if (this.icon == icon)
			return;

		this.repaintNeeded = true;
		this.icon = icon;
		this.wrapped = false;
	}

	/**
	 * Sets horizontal and vertical padding.
	 */
	public final void setPadding(int px, int py)
	{
		this.padX = px;
		this.padY = py;
	}

	public String caption;

	protected Vector lines = null;

	boolean wrapped = false;

}
