/*
 * Shows a text as a vertical window of Label widgets, each holding one line produced by the
 * Localizer in selection. Layout is lazy: paint, or getPreferredHeight on pointer devices, builds
 * just enough labels to fill the height. pageStart and pageEnd track which lines those labels
 * show. The UP and DOWN game actions slide the window one line by recycling the label that leaves
 * it. The overflowing flag is cleared at the start of each paint and set by paintScrollBar; it
 * decides whether a key at either end is still consumed and narrows the background fill.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PagedMenu  extends ScrollList implements Captioned
{
    private String m_text;
    Localizer selection;
    /**
     * Indices of the first and last selection lines shown by the labels, inclusive; they always
     * differ by the label count minus one.
     */
    private int pageStart;
    private int pageEnd;
    private Widget parentOverride;
    private EditField owner;
    /**
     * Anchor bits applied to every label; 20 is TOP|LEFT, while VCENTER or BOTTOM here shift the
     * block of labels in paint.
     */
    private int alignment;



    public PagedMenu(EditField owner)
    {
		m_text = "";
        this.selection = new Localizer(this);
        this.pageStart = 0;
        this.pageEnd = 0;
        this.parentOverride = null;
        this.alignment = 20;
        this.setFocusable(true);
		this.owner = owner;
    }

    /**
     * Resets the line layout state and drops every label, so the next paint lays out again.
     */
    public final void setText(final String value)
    {
		m_text = value;

        this.selection.reset();
        this.getItems().removeAllElements();
    }

    /**
     * The line layout is reset only when the pinned index actually changes.
     */
    public final void setPinnedIndex(int idx)
    {
        if (this.pinnedIndex != idx)
        {
            this.selection.reset();
        }

        super.setPinnedIndex(idx);
    }

    /**
     * A pinned index or an already set positive height wins. Otherwise the height reaches the
     * clip's bottom, minus 7, minus the owner's label height when its caption is not empty. For
     * example, clip y 0 with height 300 and a 20 pixel label gives 273. On pointer devices lines
     * are laid out now, and the height grows to fit the content.
     */
    public final int getPreferredHeight(final GfxContext gfx)
    {
        if (this.pinnedIndex != -1)
        {
            return this.pinnedIndex;
        }

        if (this.height > 0)
        {
            return this.height;
        }

        final int offsetY = gfx.graphics.getClipY();
        int new_height = gfx.graphics.getClipHeight() + offsetY;
        new_height -= 7;

        if (this.owner.getLabel().caption.length() > 0)
        {
            new_height -= this.owner.getLabel().getPreferredHeight(gfx);
        }

        this.height = new_height;

        if (AppDisplay.getCanvas().hasPointerMotionEvents())
        {
            if (!this.selection.laidOut)
            {
                // With no usable width yet, the canvas width less 24 is used as the wrap width.
                if ((this.width - 14) < 0)
                {
                    this.selection.layout(Config.defaultFont, AppDisplay.getCanvas().getWidth() - 14 - 10);
                }
                else
                {
                    this.selection.layout(Config.defaultFont, this.width - 14);
                }

                for (int i = 0; i < this.selection.lineCount; i ++)
                {
					this.selection.lineAt(i);
                }

                this.layoutItems(gfx, Integer.MAX_VALUE);
            }

            this.height = Math.max(new_height, this.measureContent(gfx));
        }

        return this.height;
    }

	/**
	 * Lays out on first paint, then offsets the labels vertically by alignment. With height 100
	 * and 60 pixels of labels, VCENTER gives offset 20 and height 60, while BOTTOM gives offset 40
	 * and height 60.
	 */
	protected final void paint(final GfxContext gfx, int width, int height)
	{
		final int contentHeight = width - 1;
		final int contentWidth = (this.owner.isExpanded() ? (contentHeight - 10) : contentHeight);

		if (!this.selection.laidOut)
		{
			this.clear();
			this.selection.layout(gfx.font, contentWidth - 2);
			this.layoutItems(gfx, height);
		}

		int widgetWidth = 0;

		Enumeration items = this.getItems().elements();
		while (items.hasMoreElements())
		{
			widgetWidth += ((Widget)items.nextElement()).getPreferredHeight(gfx);
		}
		int offset = 0;

		this.overflowing = false;

		if (GfxContext.verticalAnchor(this.alignment) == Graphics.VCENTER)
		{
			offset = (height - widgetWidth) / 2;
			height -= offset << 1;
		}
		else
		{
			if (GfxContext.verticalAnchor(this.alignment) == Graphics.BOTTOM)
			{
				offset = (height - widgetWidth);
				height -= offset;
			}
		}
		// The offset is translated in before super.paint and back out after it, so the caller's
		// origin is unchanged.
		gfx.translate(0, offset);

		super.paint(gfx, width, height);

		gfx.translate(0, -offset);

		items = this.getItems().elements();
		while (items.hasMoreElements())
		{
			// Each shown label is passed to the listener's removeRecent after painting.
			this.listener.removeRecent((Widget)items.nextElement());
		}
		gfx.setColor(this.backgroundColor);

		if (this.overflowing)
		{
			width -= 10;
		}
		// A background colour of -2 means no fill, so the area below the labels is left unpainted.
		if (this.backgroundColor != -2)
		{
			gfx.fillRect(0, widgetWidth, width, height - widgetWidth);
		}
	}

    private void layoutItems(GfxContext gfx, int height)
    {
        int widgetWidth = 0;
        Label col = null;
        int i = 0;

        do
        {
            col = new Label("");
            if (this.backgroundColor != -2)
            {
                col.setBackgroundColor(Config.inputBackground);
            }
            else
            {
                col.setBackgroundColor(-2);
            }
            if (foregroundColor >= 0)
            {
                col.setForegroundColor(foregroundColor);
            }
            else
            {
                col.setForegroundColor(0);
            }
            col.textColor = Config.inputBackground;
            col.styleFlags = this.alignment;
            col.setFocusable(true);
            col.setActive(this.focusable);
            col.setCaption(this.selection.lineAt(i++));
            this.addItem(col);

            widgetWidth += col.getPreferredHeight(gfx);
        }
        while ((widgetWidth < height - col.getPreferredHeight(gfx)) &&
                (i < this.selection.lineCount));

        this.pageStart = 0;
        this.pageEnd = this.getItems().size() - 1;
    }

    /**
     * Expanded owners report the full text height, all lines times the first label's height;
     * otherwise one label's height, and 0 before any layout.
     */
    protected final int measureContent(final GfxContext gfx)
    {
        if (this.getItems().size() == 0)
        {
            return 0;
        }
        Label col;
        if (this.owner.isExpanded())
        {
            col = (Label)this.getItems().elementAt(0);
			return (this.selection.lineCount * col.getPreferredHeight(gfx));
        }
        else
        {
            col = (Label)this.getItems().elementAt(0);
            return (col.getPreferredHeight(gfx));
        }
    }

    /**
     * Only the UP (1) and DOWN (6) game actions scroll; every other key goes to ScrollList.
     * Nothing scrolls until lines are laid out.
     */
    public final boolean handleKey(final int keyCode)
    {
		final int inputAction;
		if ((inputAction = AppDisplay.getCanvas().getGameAction(keyCode)) != 6 && inputAction != 1 )
		{
			return super.handleKey(keyCode);
		}

        if (!this.selection.laidOut)
        {
            return false;
        }

        // Scroll the visible window of labels by one entry, reusing the label that drops out
        switch (inputAction)
        {
			case 6:
			{
				// At the last line the key is reported unhandled only when no scroll bar was
				// drawn; otherwise it is still consumed.
				if (this.pageEnd < this.selection.lineCount-1)
				{
					this.pageStart += 1;
					this.pageEnd += 1;
					// The top label is moved to the bottom and given the newly exposed line, so
					// the label count never changes while scrolling.
					final Label label = ((Label)this.getItems().elementAt(0));

					this.getItems().removeElementAt(0);
					label.setCaption(this.selection.lineAt(pageEnd));

					this.getItems().addElement(label);

					this.setVisible(true);
					this.requestRepaint();
					return true;
				}
				else if ((pageEnd == this.selection.lineCount-1) && (!this.overflowing))
				{
					return false;
				}
				return true;
			}
			case 1:
			{
				if (this.pageStart > 0)
				{
					this.pageStart -= 1;
					this.pageEnd -= 1;

					// Mirror of the downward case: the bottom label moves to the top and takes the
					// line at the new pageStart.
					final Label label = ((Label)this.getItems().elementAt(this.getItems().size()-1));
					this.getItems().removeElementAt(this.getItems().size()-1);
					label.setCaption(this.selection.lineAt(this.pageStart));
					this.getItems().insertElementAt(label, 0);

					this.setVisible(true);
					this.requestRepaint();
					return true;
				}
				else if ((this.pageStart == 0) && (!this.overflowing))
				{
					return false;
				}
				return true;
			}
        }
        return false;
    }

    /**
     * Marks the list as overflowing so paint narrows its fill by 10 and handleKey keeps consuming
     * keys at the ends.
     */
    protected final void paintScrollBar(final GfxContext gfx, final int width, final int height, final int item_height)
	{
		this.overflowing = true;
		ScrollList.drawScrollBar(gfx, width, height, item_height, this.pageStart, this.pageEnd, this.selection.lineCount);
	}

    public final Widget getComponent()
    {
        if (this.parentOverride != null)
        {
            return this.parentOverride;
        }
        else
        {
            return this;
        }
    }

    public final void setParentOverride(final Widget value)
    {
        this.parentOverride = value;
    }

    public final String getText()
    {
        return m_text;
    }

    /**
     * Measures the stored text, not the text argument. parentEdgeX and parentEdgeY are passed to
     * substringWidth as the start and length.
     */
    public final int measureText(final String text, final FontWrapper font, final int parentEdgeX, final int parentEdgeY)
    {
        return (font.substringWidth(this.m_text, parentEdgeX, parentEdgeY));
    }

	/**
	 * Also pushes the state to every current label; labels made later take it from focusable in
	 * layoutItems.
	 */
	public final void setActive(final boolean value)
	{
		this.focusable = value;
		this.repaintNeeded = true;

		final Enumeration items = this.getItems().elements();

		while (items.hasMoreElements())
		{
			((Widget)items.nextElement()).setActive(value);
		}
	}

	public final void setListener(final MenuScreen listener)
	{
		this.listener = listener;

		final Enumeration items = this.getItems().elements();
		while (items.hasMoreElements())
		{
			((Widget)items.nextElement()).setListener(listener);
		}
	}
}
