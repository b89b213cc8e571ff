/*
 * A single row of fixed slots in ItemGroup, using up and down keys 1 and 6 and starting from the
 * height given to the constructor. Each item keeps its own size, and the weight passed to setItem
 * is stored in the item's row field. getPreferredHeight fills an unset height of -1 from the
 * clip's bottom and grows it to the background image's height. The painting hooks give each item
 * the height left after the offset and twice paddingY.
 */
package unnamed;

public final class RowLayout extends ItemGroup
{
	public RowLayout(final int size, final int long_size)
	{	super(size);

		this.upKey = 1;
		this.downKey = 6;
		this.height = long_size;
	}

	/**
	 * Besides filling the slot, the item is attached to this group's listener and container, so it
	 * must be non-null.
	 */
	public final void setItem(final Widget item, final int pos, final int size, final int weight)
	{
		this.items[pos] = item;

		this.items[pos].size = size;
		item.row = weight;
		item.setListener(this.listener);
		item.setItemContainer(this);
	}

	protected final int getItemSize(final int n)
	{
		return this.items[ n ].size;
	}

	/**
	 * Every index measures the same, since the span is always the row's own preferred height.
	 */
	protected final int measureSpan(final GfxContext gfx, final int idx)
	{
		return this.getPreferredHeight(gfx);
	}

	protected final void paintItemAt(final int left, final GfxContext gfx, final int x, final int y, final int top)
	{
		this.items[left].render(gfx, x, top);
	}

	protected final void paintItem(final GfxContext gfx, final int clipX, final int clipY, final int clipW, final int clipH, final int anchor)
	{
		if (this.backgroundImage != null)
		{
			gfx.drawRegion(this.backgroundImage, clipX, clipY, clipW, anchor, 0, 0);
		}
	}

	protected final void paintEndItem(final int pos, final GfxContext gfx, final int top, final int x, final int long_limit)
	{
		// Passes the remaining height: preferred height minus long_limit minus top and bottom
		// padding.
		this.paintItemAt(pos, gfx, top, x, (this.getPreferredHeight(gfx) - long_limit - (2 * this.paddingY)));
	}

	protected final void paintRegion(final GfxContext gfx, final int size, final int y, final int h, final int w, final int dy)
	{
		this.paintItem(gfx, size, y, h, w, (this.getPreferredHeight(gfx) - dy - (2 * this.paddingY)));
	}

	/**
	 * Advances the origin vertically by pivot; the caller must undo it.
	 */
	protected final void paintSpacer(final GfxContext gfx, final int pivot)
	{
		gfx.translate(0, pivot);
	}

	/**
	 * The height is cached once derived, so later clip changes do not alter it unless setHeight is
	 * called.
	 */
	public final int getPreferredHeight(final GfxContext gfx)
	{
		if (this.height == -1)
		{
			this.height = gfx.graphics.getClipHeight() + gfx.graphics.getClipY();
		}
		if (this.backgroundImage != null && this.backgroundImage.image.getHeight() > this.height)
		{
			this.height = this.backgroundImage.image.getHeight();
		}
		return this.height;
	}

	public final void setHeight(final int height_)
	{
		this.height = height_;
	}

	protected final int getPadding()
	{
		return this.paddingY;
	}
}
