package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Common logic for groups of items
 */
public abstract class ItemGroup extends Widget  implements ItemContainer  {
    /**
     * Selected item
     */
    private int selectedIndex = -1;

    /**
     * While false, keys are not passed to the selected item and up/down are ignored. Fire or
     * gaining focus with autoSelect off sets it, and losing focus clears it.
     */
    private boolean navigating = false;

    public boolean autoSelect;

    protected Widget[] items;
    // keys
    protected int upKey = Canvas.UP;

    protected int downKey = Canvas.DOWN;
    // overall padding
    int paddingX = 0;
    int paddingY = 0;

    /**
     * Slots start empty. Every slot must be filled before painting, focusing or key handling,
     * since those dereference each slot, unlike setListener.
     */
    public ItemGroup(int size) {
        items = new Widget[size];
        focusable = false;
        autoSelect = true;
    }

    /**
     * Returns a new Vector, so changes to it do not affect the group's array.
     */
    public final Vector getItems() {
        Vector v = new Vector();
        for (int i = 0; i < items.length; i++)
            v.addElement(items[i]);
        return v;
    }

    /**
     * Setting the same value again does nothing. On focus loss the selected child is unfocused and
     * navigation ends.
     */
    public final void setFocused(boolean b) {
        if (b == focused)
            return;
        focused = b;
        setVisible(true);
        if (!focused && selectedIndex >= 0 && selectedIndex < items.length)
            items[selectedIndex].setFocused(false);
        if (!focused)
            navigating = false;

        if (!autoSelect && focused) {
            navigating = true;
            focusFirst();
        }
    }

    /**
     * Only searches when nothing is selected, scanning from index 0 for the first item with
     * content. For content flags {false, false, true} the selection becomes 2. If no item has
     * content, selectedIndex is left at items.length and nothing gets focus.
     */
    void focusFirst() {
        if (selectedIndex == -1)
            do {
                selectedIndex++;
            } while (selectedIndex < items.length && !items[selectedIndex].hasContent());
        if (selectedIndex >= 0 && selectedIndex < items.length)
            items[selectedIndex].setFocused(true);
    }

    public final void setListener(MenuScreen listener) {
        this.listener = listener;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null)
                items[i].setListener(this.listener);
        }
    }

    public final void setVisible(boolean b) {
        repaintNeeded = b;
        for (int i = 0; i < items.length; i++)
            items[i].setVisible(b);
    }

    public final boolean isVisible() {
        for (int i = 0; i < items.length; i++)
            if (items[i].isVisible())
                return true;
        if (repaintNeeded)
            return true;
        else
            return false;
    }

    /**
     * Afterwards exactly the selected item is focused.
     */
    private void refreshFocus()

    {
        for (int i = 0; i < items.length; i++)
            if (selectedIndex != i)
                items[i].setFocused(false);
        if (selectedIndex >= 0)
            items[selectedIndex].setFocused(true);
        setVisible(true);
        requestRepaint();
    }

    /**
     * Requires at least two slots.
     */
    public final Widget getSecondItem() {
        return items[1];
    }

    /**
     * True if any child has content. Otherwise it falls back to the group's own focusable flag,
     * which the constructor sets to false.
     */
    public final boolean hasContent() {
        for (int i = 0; i < items.length; i++) {
            if (items[i].hasContent()) {
                return true;
            }
        }
        return focusable;
    }

    /**
     * Returns the first index from i, moving in the given direction, whose item has content, or -1
     * if there is none. A negative start is clamped to 0. Moving forward from 1 over {true, false,
     * true} gives 2.
     */
    private int findSelectable(int i, boolean forward)

    {
        if (i < 0)
            i = 0;
        if (forward) {
            while ((i < items.length) && !items[i].hasContent())
                i++;
            if (i >= items.length)
                return -1;
            return i;
        } else {
            while ((i >= 0) && !items[i].hasContent())
                i--;
            if (i < 0)
                return -1;
            return i;
        }
    }

    public final Widget getComponent() {
        if (selectedIndex >= 0 && items.length >= selectedIndex + 1)
            return items[selectedIndex].getComponent();
        else
            return this;
    }

    /**
     * The previous item is unfocused only when it differs from the new one. The call then
     * propagates upward so each ancestor selects the branch holding this group. If the item is not
     * found, the selection is unchanged but the call still propagates.
     */
    public final void setFocusedItem(Widget item) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == item) {
                if (selectedIndex >= 0 && selectedIndex < items.length
                        && selectedIndex != i)
                    items[selectedIndex].setFocused(false);
                selectedIndex = i;
                if (!items[selectedIndex].isFocused())
                    items[selectedIndex].setFocused(true);
            }
        }
        if (itemContainer != null)
            itemContainer.setFocusedItem(this);
    }

    public final boolean containsItem(Widget item) {
        for (int i = 0; i < items.length; i++) {
            Widget w;
            if ((w = items[i]) == item)
                return true;
            if (w instanceof ItemContainer) {
                if (((ItemContainer) w).containsItem(item))
                    return true;
            }
        }
        return false;
    }

    public final void setBackgroundColor(int color) {
        backgroundColor = color;
        for (int i = 0; i < items.length; i++)
            items[i].setBackgroundColor(color);
    }

    public final void setForegroundColor(int color) {
        foregroundColor = color;
        for (int i = 0; i < items.length; i++)
            items[i].setForegroundColor(color);
    }

    /**
     * Key handling function
     * @param keyCode key code
     * @return <b>true</b> if the key was handled
     */
    public final boolean handleKey(int keyCode) {
        // The selected item gets the key first, and only while navigating. If it consumes the key,
        // focus flags are re-synced across all items.
        if (selectedIndex >= 0 && selectedIndex < items.length && navigating)

            // see if the selected item want to handle the key
            if (items[selectedIndex].handleKey(keyCode)) {
                refreshFocus();
                return true;
            }

        // translate into game action
        int action = AppDisplay.getCanvas().getGameAction(keyCode);
        if (navigating) {
            if (action == upKey) {
                // move up if possible
                if (selectedIndex > 0) {
                    // search the most suitable slot
                    int i = selectedIndex - 1;
                    // If any child has content, items without content are skipped. Otherwise the
                    // adjacent index is taken as it is.
                    if (hasContent())
                        i = findSelectable(i, false);
                    if (i >= 0) {
                        selectedIndex = i;
                        refreshFocus();
                        return true;
                    } else
                        return false;
                } else
                    // failed to handle the event
                    return false;
            } else if (action == downKey) {
                // move down if possible
                if (selectedIndex < items.length - 1) {
                    // search the most suitable slot
                    int i = selectedIndex + 1;
                    if (hasContent())
                        i = findSelectable(i, true);
                    if (i >= 0) {
                        selectedIndex = i;
                        refreshFocus();
                        return true;
                    } else
                        return false;
                } else
                    // failed to handle the event
                    return false;
            }
        }
        // Fire turns navigation on and moves to the first item with content at or after the
        // current selection. It returns true only if the selection actually changed, so fire on an
        // already selected item falls through to false.
        if (keyCode == AppDisplay.fireKey || action == Canvas.FIRE) {
            if (hasContent()) {
                navigating = true;
                int old = selectedIndex;
                // find first selectable object and focus it
                selectedIndex = findSelectable(selectedIndex, true);
                if (selectedIndex >= 0 && old != selectedIndex) {
                    items[selectedIndex].setFocused(true);
                    refreshFocus();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Common aspects of rendering
     * @param g graphics context
     * @param w width
     * @param h height
     */
    protected final void paint(GfxContext g, int w, int h) {
        int t_x, t_y;

        // store translate
        t_x = g.graphics.getTranslateX();
        t_y = g.graphics.getTranslateY();

        // The background is only drawn while a repaint is pending. A color of -2 skips the fill,
        // and any other negative color uses the default panel color. With a background image, w
        // and h are clamped to its size, and the layout below then uses those clamped values.
        if (repaintNeeded) {
            // render
            g.setColor(backgroundColor >= 0 ? backgroundColor : Config.defaultPanel);
            if (backgroundColor != -2)
                g.fillRect(0, 0, w, h);
            if (backgroundImage != null) {
                if (h > backgroundImage.image.getHeight())
                    h = backgroundImage.image.getHeight();
                if (w > backgroundImage.image.getWidth())
                    w = backgroundImage.image.getWidth();
                paintItem(g, 0, 0, w, h, measureSpan(g, w));
            }
        }
        // compute total size of items
        int total = 0;
        int fl_total = 0;
        // Padding is counted at both ends of the span.
        total += 2 * getPadding();
        for (int i = 0; i < items.length; i++) {
            // sizing 0: preferred size, 1: proportional size
            if (items[i].row == 0) {
                total += getItemSize(i);
            }
            if (items[i].row == 1) {
                fl_total += getItemSize(i);
            }
        }
        // proportions
        int pr = 0;
        // pr is the percentage by which proportional items are scaled to fill what fixed items
        // leave. With span 200, fixed total 80 and proportional total 60, pr = (200 - 80) * 100 /
        // 60 = 200, so a size-30 item gets 60. Integer division truncates.
        if (fl_total > 0)
            pr = (measureSpan(g, w) - total) * 100 / fl_total;
        // current position
        int pos = 0;
        g.translate(paddingX, paddingY);

        // normalize width and height
        int innerW = w - 2 * paddingX;
        int innerH = h - 2 * paddingY;

        int renderWidth;
        int ii;
        // The last item is left out of this loop. It is painted afterwards with pos, the summed
        // width of all items before it.
        for (ii = 0; ii < items.length - 1; ii++) {
            /*
             * region assigned to this widget
             */
            renderWidth = getItemSize(ii);
            if (items[ii].row == 1)
                renderWidth = (renderWidth * pr) / 100;
            if (items[ii].isVisible()) {
                paintItem(g, g.graphics.getTranslateX() - t_x, g.graphics
                        .getTranslateY()
                        - t_y, innerW, innerH, renderWidth);
                // paint highlight
                paintItemAt(ii, g, innerW, innerH, renderWidth);
            }
            pos += renderWidth;
            // render the spacer
            paintSpacer(g, renderWidth);
        }
        if (items[ii].isVisible()) {
            // render the last item
            paintRegion(g, g.graphics.getTranslateX() - t_x, g.graphics
                    .getTranslateY()
                    - t_y, innerW, innerH, pos);
            paintEndItem(ii, g, innerW, innerH, pos);
        }
        // end
        g.translate(t_x - g.graphics.getTranslateX(),
                    t_y - g.graphics.getTranslateY());
        // The dotted box marks the group as a whole, shown only when it is focused with autoSelect
        // on. The stroke style is restored afterwards.
        if (focused && autoSelect) {
            // dotted selection box
            g.setColor(2241399);
            int strokeStyle = g.graphics.getStrokeStyle();
            g.setStrokeStyle(1);
            g.drawRectangle(0, w - 1, h - 1);
            g.setStrokeStyle(strokeStyle);
        }
    }

    /**
     * Render a widget on screen
     * @param g graphics context
     * @param spanX x position
     * @param spanY y position
     * @param oppSpan opposite span
     * @param span this span
     */
    protected abstract void paintItem(GfxContext g, int spanX, int spanY,
                                      int oppSpan, int span, int size);

    /**
     * Obtain the encompassing padding
     * @return padding
     */
    protected abstract int getPadding();

    /**
     * Set the overall padding
     */
    public final void setPadding(int x, int y) {
        paddingX = x;
        paddingY = y;
    }

    /**
     * Render a spacer
     * @param g graphics context
     * @param size size
     */
    protected abstract void paintSpacer(GfxContext g, int size);

    /**
     * Render a highlight around an item
     * @param g graphics context
     * @param i item index
     */
    protected abstract void paintItemAt(int i, GfxContext g, int w, int h,
                                        int size);

    protected abstract void paintEndItem(int i, GfxContext g, int w, int h,
                                         int size);

    /**
     * Render over a region later
     * @param g graphics context
     * @param spanX x position
     * @param spanY y position
     * @param oppSpan opposite span
     * @param span this span
     */
    protected abstract void paintRegion(GfxContext g, int spanX, int spanY,
                                        int oppSpan, int span, int regionWidth);

    /**
     * Measure the axis span
     *
     * @param g graphics context
     * @param oppSpan opposite span
     * @return <b>y</b> if the group is horizontal, <b>x</b> otherwise
     */
    protected abstract int measureSpan(GfxContext g, int oppSpan);

    /**
     * Measure the size of an item
     * @param i item index
     * @return size of corresponding item
     */
    protected abstract int getItemSize(int i);
}
