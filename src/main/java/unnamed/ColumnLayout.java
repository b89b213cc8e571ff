/*
 * Lays out a fixed array of widget slots in an ItemGroup. placeItem fills a slot and wires the
 * widget to this group's listener and to the group as its ItemContainer. getPreferredHeight takes
 * the tallest widget, and the paint hooks forward each slot to Widget.render with a width derived
 * from the padding.
 */
package unnamed;

public final class ColumnLayout extends ItemGroup
{
 
	public ColumnLayout(int _menu)
	{
		super(_menu);
		this.upKey = 2;
		this.downKey = 5;
	}


	/**
	 * Stores padding in the widget's size field, which getItemSize reads back, and maxRows in its
	 * row field. setListener also hands the listener to the widget's Menu container, if it has
	 * one.
	 */
	public final void placeItem(Widget view, int slot, int padding, int maxRows)
	{
		this.items[slot] = view;
		view.size = padding;
		Widget _widget = view;
		_widget.row = maxRows;
		_widget = view;
		_widget.setListener(this.listener);
		_widget = view;
		_widget.setItemContainer(this);
		_widget = view;
		_widget.setVisible(true);
	}


	/**
	 * Get Item Size
	 */
	protected final int getItemSize(int slot)
	{
		return this.items[slot].size;
	}

	/**
	 * Calculates Size
	 */
	protected final int measureSpan(GfxContext _context, int _gc)
	{
		return _gc;
	}


	protected final void paintItemAt(int slot, GfxContext _item, int _x, int _y, int _highlight)
	{
		// Widget.render takes (graphics, width, height), so _highlight becomes the render width
		// and _y the height.
		this.items[slot].render(_item, _highlight, _y);
	}


	/**
	 * Paints the background image, normal or focused.
	 */
	protected final void paintItem(GfxContext _core, int _x1, int _whatIsIt, int _y1, int i, int _x2)
	{
		Object _panelImage = null;
		// Nothing is drawn without a backgroundImage. focusedImage is used while the group is
		// active, and i is capped at the background image height.
		if (this.backgroundImage != null) {
			if (i > this.backgroundImage.image.getHeight())
				i = this.backgroundImage.image.getHeight();

			_core.drawRegion(this.isActive() ? this.focusedImage : this.backgroundImage, _x1, _whatIsIt, _x2, i, 0, 0);
		}
	}


	protected final void paintEndItem(int backgroundIndex, GfxContext gfx, int _x, int _y, int _w)
	{
		// The width passed on is _x - _w - 2*paddingX: with _x 100, _w 20 and paddingX 4, the slot
		// renders 72 pixels wide.
		this.paintItemAt(backgroundIndex, gfx, _x, _y, _x - _w - (2 * this.paddingX));
	}


	protected final void paintRegion(GfxContext _gfx, int _x1, int _whi, int _y, int _thick, int _y1)
	{
		this.paintItem(_gfx, _x1, _whi, _y, _thick, _y - _y1 - (2 * this.paddingX));
	}


	protected final void paintSpacer(GfxContext _gfx, int _preferredWidth)
	{
		_gfx.translate(_preferredWidth, 0);
	}
 

	/**
	 * Calculates Preferred Height 
	 * 
	 * @param _gfx Graphics context
	 * @return int
	 */
	public final int getPreferredHeight(GfxContext _gfx)
	{
		// The height is the tallest slot plus paddingY on both sides, raised to the background
		// image height if that is larger. Slots of 14 and 18 with paddingY 3 give 24, or 30 with a
		// 30-pixel image. Every slot must be filled, since each one is queried.
		this.height = 0;

		for (int _i = 0; _i < this.items.length; _i++) {
			int _sum = this.items[_i].getPreferredHeight(_gfx);
			if (_sum > this.height)
				this.height = _sum;
		}

		this.height += this.paddingY << 1;
		if (this.backgroundImage != null && this.backgroundImage.image.getHeight() > this.height)
			this.height = this.backgroundImage.image.getHeight();

		return this.height;
	}


	final void focusFirst()
	{
		super.focusFirst();
	}


	protected final int getPadding()
	{
		return this.paddingX;
	}
}
