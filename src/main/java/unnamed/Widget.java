/*
 * Base of the drawable widgets: holds the layout size, focus state, colors, background images, the
 * Menu container and the MenuScreen listener. render is the drawing entry point. It records the
 * area, calls the subclass's paint and then restores the graphics state, so paint may translate,
 * clip and recolor freely. repaintNeeded is both the repaint flag and the visibility that
 * isVisible reports; setVisible, setImages and setActive set it, and render clears it.
 */
package unnamed;

/**
 * Base class of all drawable items.
 */
public abstract class Widget {
	/**
	 * @param _y
	 *            new slot value
	 */
	public void setSlot(int _y)
	{
		// The slot is the width field, which render also writes and getSlot reads.
		this.width = _y;
	}

	/**
	 * Calculates Preferred Height
	 * 
	 * @param _gfxCtx
	 * @return int
	 */
	public int getPreferredHeight(GfxContext _gfxCtx)
	{
		return this.height;
	}


	/**
	 * Sets focus; only focusable items or items with a container take it.
	 */
	public void setActive(boolean _focused)
	{
		// Focus is refused unless the widget is focusable or has a container; a repaint is marked
		// either way.
		this.repaintNeeded = true;
		if (_focused && (this.focusable || this.container != null))
			this.focused = true;

		else
			this.focused = false;

	}


	/**
	 * 
	 * @return boolean
	 */
	public boolean isActive()
	{
		return this.focused;
	}


	/**
	 * Sets or clears the focus, as {@link #setActive} does.
	 */
	public void setFocused(boolean _focused)
	{
		this.setActive(_focused);
	}


	public boolean isFocused()
	{
		return this.focused;
	}


	/**
	 * Draws the item into the given area.
	 */
	protected abstract void paint(GfxContext _gfxCtx, int _canvasWidth, int _height);



	/**
	 * Draws the item, restoring translation, clip and color afterwards.
	 */
	public final void render(GfxContext gfx, int width, int height)
	{
		// Translation, clip and color are saved so they can be restored after paint, whatever
		// paint changes.
		int translateX = gfx.graphics.getTranslateX();
		int translateY = gfx.graphics.getTranslateY();

		int _gc = gfx.graphics.getClipX();
		int _ct = gfx.graphics.getClipY();
		int clipWidth = gfx.graphics.getClipWidth();
		int clipHeight = gfx.graphics.getClipHeight();

		int _col = gfx.graphics.getColor();
		this.setSlot(width);

		/**
		 *  restrict the view to our specified width, clip off the rest if necessary.
		 */
		if (!(this instanceof Menu))
			gfx.clipRect(0, 0, width, height);

		// lastBounds keeps the translation and size of this draw, and the listener's pushRecent is
		// told of each rendered widget.
		this.lastBounds[0] = translateX;
		this.lastBounds[1] = translateY;
		this.lastBounds[2] = width;
		this.lastBounds[3] = height;
		if (this.listener != null)
			this.listener.pushRecent(this);

		// An exception from paint is swallowed, so the restore steps below still run.
		try {
			/**
			 *  actual drawing happens in here.
			 */
			this.paint(gfx, width, height);
		} catch (Exception e) {
		}

		this.repaintNeeded = false;
		// Translates by the difference between the saved and current origin to return to where
		// render started.
		gfx.translate(translateX - gfx.graphics.getTranslateX(), translateY - gfx.graphics.getTranslateY());
		gfx.setClip(_gc, _ct, clipWidth, clipHeight);
		gfx.setColor(_col);
		// A focused widget with a container places that container 10 pixels right and 2 down of
		// the restored origin, 20 narrower than the row: a 200-pixel row gives it a 180-pixel
		// slot.
		if (!(this instanceof Menu) && this.container != null && this.focused) {
			this.container.setScrollX(10 + gfx.graphics.getTranslateX());
			this.container.setScrollY(2 + gfx.graphics.getTranslateY());
			this.container.setSlot(width - 20);
		}
	}


	/**
	 * Tiles backgroundImage over the given area.
	 */
	final void tileImage(GfxContext _gfxCtx, PixelImage _pimg, int _x1, int _x, int _y1, int _thick, int _y, int _x2)
	{
		// Clips to the target area, then walks columns and rows, drawing pieces of the image no
		// larger than what remains. The start offset in the first tile comes from a modulo, so _x1
		// 25 with a 10-pixel-wide image starts 5 into it; later tiles start at 0. The saved clip
		// is restored afterwards.
		int _gc = _gfxCtx.graphics.getClipX();
		int _ct = _gfxCtx.graphics.getClipY();
		int clipHeight = _gfxCtx.graphics.getClipHeight();
		int clipWidth = _gfxCtx.graphics.getClipWidth();

		_gfxCtx.clipRect(_y, _x2, _y1, _thick);
		int _begin = _x1 % _pimg.image.getWidth();
		int _end = _x % _pimg.image.getHeight();
		_y1 += _begin;
		_thick += _end;
		_y -= _begin;
		_x2 -= _end;
		_x1 -= _begin;
		_x -= _end;

		while (_x > _pimg.image.getHeight()) {
			_x -= _pimg.image.getHeight();
		}

		while (_x1 > this.backgroundImage.image.getWidth()) {
			_x1 -= _pimg.image.getWidth();
		}

		int _r = 0;
		int _tpx = _x2;
		int _tpy = _x2 + _thick;

		for (int _x3 = _y + _y1; _y < _x3; _y += _r) {
			_r = Math.min(_y1, this.backgroundImage.image.getWidth() - _x1);
			int _t = _tpx;

			while (_t < _tpy) {
				int _th = Math.min(_thick, this.backgroundImage.image.getHeight() - _x);
				_gfxCtx.drawRegion(this.backgroundImage, _x1, _x, _r, _th, _y, _t);
				_t += (_th);
				_x = 0;
			}

			_x1 = 0;
		}

		_gfxCtx.setClip(_gc, _ct, clipWidth, clipHeight);
	}


	/**
	 * 
	 * @return boolean
	 */
	public boolean isVisible()
	{
		return this.repaintNeeded;
	}


	/**
	 * Draws a frame with per-side colors and 3x3 corner pixels; negative colors are skipped.
	 */
	protected static void drawFrame(GfxContext _gfxCtx, int[] location, int[] colors, int[][] cornerColor)
	{
		int _int = _gfxCtx.graphics.getColor();
		int xOffset = location[0];
		int yOffset = location[1];
		int boxWidth = location[2];
		int boxHeight = location[3];
		int counter = 0;

		// location holds the left, top, right and bottom coordinates. Color k draws one horizontal
		// and one vertical line: rows top, top+1, bottom-1 and bottom, and columns left, left+1,
		// right-1 and right, for k from 0 to 3. Each line stops 2 pixels short of both ends,
		// leaving the corners to cornerColor.
		int subLoc[] = {
				(yOffset),
				(xOffset),
				(yOffset + 1),
				(xOffset + 1),
				(boxHeight - 1),
				(boxWidth - 1),
				(boxHeight),
				(boxWidth)};

		while (counter <= 3) {
			int _c;
			if ((_c = colors[counter]) >= 0) {
				_gfxCtx.setColor(_c);
				_gfxCtx.drawLine(xOffset + 2, subLoc[counter << 1], boxWidth - 2, subLoc[counter << 1]);
				_gfxCtx.drawLine(subLoc[(counter << 1) + 1], yOffset + 2, subLoc[(counter << 1) + 1], boxHeight - 2);
			}

			counter++;
		}

		// cornerColor[i][j] is mirrored into all four corners, i pixels in from the side and j
		// from the top or bottom.
		for (counter = 0; counter <= 2; counter++) {
			for (int j = 0; j <= 2; j++) {
				int c;
				if ((c = cornerColor[counter][j]) >= 0) {
					_gfxCtx.setColor(c);
					_gfxCtx.drawPoint(counter + xOffset, j + yOffset);
					_gfxCtx.drawPoint(boxWidth - counter, j + yOffset);
					_gfxCtx.drawPoint(xOffset + counter, boxHeight - j);
					_gfxCtx.drawPoint(boxWidth - counter, boxHeight - j);
				}
			}
		}

		_gfxCtx.setColor(_int);
	}

	/**
	 * This method paints a box for the input field.
	 * 
	 */
	protected final void drawBox(GfxContext graphics, int yStart, int xEnd, int yEnd)
	{
		int _int = graphics.graphics.getColor();
		graphics.setColor(Config.panelColor);
		graphics.fillRect(2, yStart + 1, xEnd - 2, yEnd - yStart - 1);
		// 0xffffffff is -1, which drawFrame skips. The outer lines and two corner pixels use
		// frameColor, while the inner lines and one corner pixel show highlightColor only while
		// focused.
		int _focus = this.focused ? Config.highlightColor : 0xffffffff;
		int[] _frame = {
				(Config.frameColor),
				(_focus),
				(_focus),
				(Config.frameColor)};

		int[][] _cornerColor = {
				{ 0xffffffff, (Config.frameColor),  0xffffffff },
				{ (Config.frameColor),  _focus,      0xffffffff },
				{ 0xffffffff, 0xffffffff, 0xffffffff }};

		drawFrame(graphics, new int[] { 1, yStart, xEnd, yEnd }, _frame, _cornerColor);
		graphics.setColor(_int);
	}


	/**
	 * 
	 * @param _visible
	 */
    public void setVisible(boolean _visible)
    {
        this.repaintNeeded = _visible;
    }


    /**
     * 
     * @return boolean
     */
    public boolean hasContent()
	{
		// Same condition as setActive's focus rule.
		if (!this.focusable && this.container == null)
			return false;

		return true;
	}


	/**
	 * 
	 * @param _focusable
	 */
	public final void setFocusable(boolean _focusable)
	{
		this.focusable = _focusable;
	}


	/**
	 * Returns this item.
	 * 
	 * @return Widget
	 */
	public Widget getComponent()
	{
		return this;
	}


	/**
	 * Sets the listener and passes it on to the container, if any.
	 * 
	 * @param _listener
	 * @return void
	 */
	public void setListener(MenuScreen _listener)
	{
		// The listener is passed on to the container so both report to the same MenuScreen.
		this.listener = _listener;
		if (this.container != null)
			this.container.setListener(this.listener);
	}

	private Menu container;
	protected MenuScreen listener = null;
	protected boolean focusable = false;
	protected boolean focused;
	protected int height = -1;
	protected int width = -1;
	ItemContainer itemContainer = null;
	int topColor = -1;
	int bottomColor = -1;
	int backgroundColor = -1;
	public int foregroundColor = -1;
	public int fillColor = -1;
	/**
	 * row and size are written by ColumnLayout.placeItem; getItemSize reads size back.
	 */
	int row;
	int size;
	int extra;
	public final int getSlot()
	{
		return this.width;
	}


	public boolean handleKey(int _i)
	{
		return false;
	}


	PixelImage    backgroundImage = null;


	PixelImage    focusedImage = null;
 

	protected boolean repaintNeeded = true;
 

	/**
	 * Translation and size from the last render.
	 */
	int[] lastBounds = new int[4];


	public Menu getContainer()
	{
		return this.container;
	}


	public void setContainer(Menu _item)
	{
		this.container = _item;
	}


	protected boolean requestRepaint()
	{
		// Returns whether a listener existed to take the request.
		if (this.listener != null) {
			this.listener.requestRepaint();
			return true;
		}

		return false;
	}

	/**
	 * 
	 * @param _background
	 */
	public void setBackgroundColor(int _background)
	{
		this.backgroundColor = _background;
	}


	/**
	 * 
	 * @param _foreground
	 */
	public void setForegroundColor(int _foreground)
	{
		this.foregroundColor = _foreground;
	}


	/**
	 * 
	 * @param container
	 */
	public void setItemContainer(ItemContainer container)
	{
		this.itemContainer = container;
	}


	/**
	 * 
	 * @return int
	 */
	public int getFillColor()
	{
		// A negative fillColor, including the -2 set by setImages, falls back to
		// Config.selectionBg.
		if (this.fillColor >= 0)
			return this.fillColor;

		return Config.selectionBg;
	}


	/**
	 * 
	 * @param backgroundImage
	 * @param focusedImage
	 */
	public void setImages(PixelImage backgroundImage, PixelImage focusedImage)
	{
		// backgroundColor -2 turns off the solid fills in Label and ProgressBar, so the images are
		// what shows.
		this.setBackgroundColor(-2);
		this.fillColor = -2;
		this.setVisible(true);

		this.backgroundImage = backgroundImage;
		this.focusedImage = focusedImage;
	}
}
