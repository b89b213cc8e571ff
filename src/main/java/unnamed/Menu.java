package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Composition of menu screens
 * <p/>
 * If a title is given, it is displayed as the menu's first item,
 * above the subwidgets that will be added to this container
 */
public class Menu extends Widget implements ItemContainer {
    /**
     * List of subwidgets
     */
    Vector items;
    /**
     * If not null, points to the currently active submenu
     */
    Menu subMenu;
    /**
     * Visible on the screen
     */
    public boolean visible = true;
    /**
     * Title
     */
    public String title = "";
    /**
     * Displays a scrollbar to the right of the menu
     */
    boolean scrolling = false;
    /**
     * Processing keys, active menu
     */
    public boolean active = false;
    /**
     * Selected index
     */
    public int selectedIndex = -1;

    boolean arrowShown = false;

    /**
     * Parent of the menu
     */
    Menu parentMenu = null;

    // scroll across this widget (used for submenu)
    public int scrollY = 0;

    /**
     * Label, used internally
     */
    private Label titleItem;

    /**
     * Scroll X
     */
    int scrollX = 0;
    
    /*
    * scrolling
    */
    /**
     * First visible index
     */
    protected int firstVisible = 0;
    /**
     * Last visible index
     */
    protected int lastVisible = 0;

    /*
     * Labels
     */
    /**
     * Bottom left label text
     */
    public String leftLabel = Config.leftLabelText;
    /**
     * Bottom right label text
     */
    public String rightLabel = Config.rightLabelText;
    /**
     * last computed content height -
     * internal
     */
    int contentHeight = 0;

    /**
     * Scroll offset
     */
    int scrollOffset = 0;

    private static PixelImage arrowImage = null;

    static {
        try {
            // Loaded once for the class. On an IOException the field stays null.
            arrowImage = PixelImage.loadImage("/menuarrow.png");
        } catch (IOException e1) {
        }

    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Scroll the viewport
     *
     * @param by relative difference
     */
    protected void scrollBy(int by) {
        // Keeps scrollOffset between height - contentHeight and 0. With height 100 and content 250
        // that range is -150..0. The lower clamp runs last, so it wins when the content is shorter
        // than the view.
        scrollOffset += by;
        if (scrollOffset > 0)
            scrollOffset = 0;
        if (contentHeight + scrollOffset < height)
            scrollOffset = height - contentHeight;
    }

    protected final int nextSelectable(int i, boolean dir) {
        if (dir) {
            // go down search for suitable element
            while ((i < items.size() - 1) &&
                   !((Widget) items.elementAt(i)).hasContent()) {
                i++;
            }
            return i;
        } else {
            // go up search for suitable element
            while ((i > 0) &&
                   !((Widget) items.elementAt(i)).hasContent()) {
                i--;
            }
            return i;
        }
    }

    /**
     * Constructor
     *
     * @param title title of the menu
     */
    public Menu(String title) {
        items = new Vector();
        focusable = true;
        if (title != null && title.length() > 0 &&
            !(this instanceof MenuScreen)) {
            titleItem = new Label(title);
            addItem(titleItem);
            titleItem.font = FontWrapper.createFont(Config.labelFont.getFace(), 1, Config.labelFont.getSize());
            titleItem.setBackgroundColor(Config.titleBackground);
            titleItem.setForegroundColor(Config.titleForeground);
            // Set after addItem, because addItem forces every widget to be focusable.
            titleItem.setFocusable(false);
            titleItem.styleFlags = Graphics.HCENTER;
        }
    }

    /**
     * Every added widget is forced focusable and visible and given the default background. Returns
     * the new item's index.
     */
    public int addItem(Widget w) {
        w.setFocusable(true);
        w.setVisible(true);
        w.setBackgroundColor(Config.defaultBackground);
        // switch to different font for labels
        if (w instanceof Label) {
            Label l = (Label) w;
            l.font = Config.labelFont;
            byte b = 0;
            // Labels get extra vertical padding only on pointer devices.
            if (AppDisplay.getCanvas().hasPointerEvents())
                b = Config.pointerPadding;
            l.setPadding(2, b);
        }
        // let the submenu know its parent
        if (w.getContainer() != null) {
            // A widget carrying a submenu links that submenu back to this menu as its parent.
            w.getContainer().parentMenu = this;
        }
        // pass the listener and the back reference to the subwidget
        w.setListener(listener);
        w.setItemContainer((ItemContainer) this);
        // add the widget
        items.addElement(w);

        return items.size() - 1;
    }

    /**
     * Remove specified item
     *
     * @param i index of item to be removed
     * @return removed item
     */
    public Widget removeItem(int i) {
        // An out-of-range index returns null, and the listener is still notified with that null.
        Widget w = null;

        // remove items if possible
        if (i < items.size()) {
            if (i >= 0) {
                try {
                    w = (Widget) items.elementAt(i);
                    items.removeElementAt(i);
                    setVisible(true);
                } catch (Exception e) {
                }
            }
        }
        // notify listener
        if (listener != null)
            listener.removeRecent(w);
        return w;
    }

    /**
     * Clear items
     */
    public void clearItems() {
        // The selected item is unfocused before the list is dropped, so no stale focus remains.
        if (selectedIndex >= 0) {
            if (selectedIndex < items.size()) {
                ((Widget) items.elementAt(selectedIndex)).setFocused(false);
            }
        }
        if (listener != null) {
            for (Enumeration e = items.elements(); e.hasMoreElements();)
                listener.removeRecent((Widget) e.nextElement());
        }
        items.removeAllElements();
        selectedIndex = -1;
    }

    /**
     * Common body of rendering function.
     * Menu has several constraints about rendering.
     * First, there is the rendering label, other there is rendering scrollbar.
     *
     * @param g context
     * @param w width
     * @param h height
     */
    protected void paint(GfxContext g, int w, int h) {
        // Non-screen menus reserve one extra pixel of height.
        width = w;
        if (this instanceof MenuScreen)
            height = 0;
        else
            height = 0 + 1;

        contentHeight = 0;

        // remember translation in context
        int t_x, t_y;
        t_x = g.graphics.getTranslateX();
        t_y = g.graphics.getTranslateY();

        // approximative translation to the internal area of the menu
        g.translate(0, 1);

        // compute all items' heights
        int iw;
        for (Enumeration e = items.elements(); e.hasMoreElements();) {
            Widget wd = (Widget) e.nextElement();
            // compute preferred height
            iw = wd.getPreferredHeight(g);
            // A negative preferred height falls back to the font size.
            if (iw < 0)
                iw = g.font.getSize();
            // translate screen
            g.translate(0, iw);
            height += iw;
        }

        // translate back
        g.translate(0, t_y - g.graphics.getTranslateY());

        // compute rough content height
        contentHeight = height;
        // Kept at least 1 because it is a divisor in computeScroll and computeScrollbarHeight.
        if (contentHeight == 0) {
            contentHeight = 1;
        }

        // fitHeight may set scrolling again, so the previous state is kept for comparison.
        boolean wasScrolling = this.scrolling;

        // recompute the current geometry if necessity arises
        this.scrolling = false;
        h = fitHeight(g, h);
        // When scrolling turns off, the offset is reset and all rows are marked visible so the
        // full list repaints.
        if (!scrolling && wasScrolling) {
            scrollOffset = 0;
            for (Enumeration e = items.elements(); e.hasMoreElements();) {
                Widget wd = (Widget) e.nextElement();
                wd.setVisible(true);
            }
        }

        // fitHeight may shift translation, remember it
        int cur_x, cur_y;
        cur_x = g.graphics.getTranslateX();
        cur_y = g.graphics.getTranslateY();

        // Records the frame's y translation and its height.
        lastBounds[1] = cur_y;
        lastBounds[3] = height;

        // save clipping
        int oclip_x = g.graphics.getClipX();
        int oclip_y = g.graphics.getClipY();
        int oclip_h = g.graphics.getClipHeight();
        int oclip_w = g.graphics.getClipWidth();

        /*
         * Render the window
         */
        prepareFrame(g, width, height);

        /*
         * Rendering is done in an iteration, because the visible range
         * may have to be shifted to keep the selection on screen
         */
        boolean redo;
        // Rendering repeats after firstVisible is moved, until the selection lies inside the
        // visible range.
        do {
            redo = false;
            int drawWidth = 0;
            int drawHeight = 0;
            // relocate to the inner area
            g.translate(cur_x + 1 - g.graphics.getTranslateX(),
                        cur_y + 1 - g.graphics.getTranslateY());
            g.translate(0, 0);

            // On pointer-motion devices scrolling is by pixel offset. hasOverflow and
            // isLastVisible then return false, so every row from firstVisible is walked.
            if (AppDisplay.getCanvas().hasPointerMotionEvents())
                g.translate(0, scrollOffset);

            // scrolling
            int scrollHeight = 0;
            int scrollPos = 0;
            if (scrolling) {
                scrollHeight = computeScrollbarHeight(h, contentHeight);
                scrollPos = computeScroll(g, h, scrollHeight);
            }

            /*
             * Paint items
             */
            int lPos = 0;
            boolean visible = false;

            // render to the screen

            for (int j = firstVisible; j < items.size(); j++) {
                Widget wd = (Widget) items.elementAt(j);

                // Once one row has been drawn, all rows after it are forced visible so the rest of
                // the list repaints below it.
                if (visible == true)
                    wd.setVisible(true);

                if (wd.isVisible()) {

                    visible = true;
                    drawWidth = width - 1;
                    // 10 pixels are reserved on the right for the scrollbar.
                    if (scrolling)
                        drawWidth -= 10;

                    // preferred height
                    int pw = wd.getPreferredHeight(g);

                    // Asks the listener to repaint everything overlapping this row except this
                    // menu. This is skipped when the listener is the menu itself.
                    if (listener != null) {
                        if (listener != this) {
                            int[] rect = new int[4];
                            rect[0] = g.graphics.getTranslateX();
                            rect[1] = g.graphics.getTranslateY();
                            rect[2] = g.graphics.getTranslateX() + drawWidth;
                            rect[3] = g.graphics.getTranslateY() + pw;
                            listener.paintAllExcept(this, rect);
                        }
                    }

                    // render only if it intersects the clip area
                    boolean sgh = true;
                    // On pointer-motion devices, rows lying wholly outside the clip are not
                    // rendered.
                    if (AppDisplay.getCanvas().hasPointerMotionEvents())
                        sgh = g.graphics.getClipY() + g.graphics.getClipHeight() > 0 && pw > g.graphics.getClipY();

                    if (sgh) {
                        if (backgroundImage != null && wd.backgroundColor == -2) {
                            // paint the backgroundImage under a transparent item
                            tileImage(g, backgroundImage, 0, lPos, drawWidth, pw, 0, 0);
                            wd.setVisible(true);
                        }
                        wd.render(g, drawWidth, pw);
                    }

                    // put the arrow if there is a submenu
                    Menu subm = null;
                    if (wd.getComponent() != null)
                        subm = wd.getComponent().getContainer();

                    // The arrow is drawn only in non-screen menus, for rows whose component
                    // carries a submenu, and needs arrowImage to have loaded.
                    if (!(this instanceof MenuScreen)) {
                        if (subm != null)
                            g.drawImage(arrowImage, drawWidth + 1 - arrowImage.image.getWidth(), (pw - arrowImage.image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                    }
                    arrowShown = true;
                }

                int nPos = wd.getPreferredHeight(g);

                g.translate(0, nPos);
                lPos += nPos;

                lastVisible = j;

                // A row that runs past h is undone: lastVisible steps back and the translation is
                // reverted, so lastVisible names the last row that fits.
                if (hasOverflow(h, lPos)) {
                    lastVisible -= 1;
                    g.translate(0, -nPos);
                    break;
                }
                // Fills the space below the final row. With height 120 and lPos 90, the fill is
                // 120 - 90 - 1 = 29 pixels tall.
                if (lastVisible == items.size() - 1) {
                    // fill the rest of the menu
                    g.setColor(backgroundColor >= 0 ? backgroundColor : Config.defaultBackground);
                    int rheight = height - lPos - 1;

                    if (backgroundImage != null) {
                        int rw = backgroundImage.image.getWidth();
                        if (scrolling)
                            rw -= 10;
                        if (rheight > 0)
                            tileImage(g, backgroundImage, g.graphics.getTranslateX() - t_x, g.graphics.getTranslateY() - t_y, rw, rheight, 0, 0);
                    } else if (!scrolling)
                        g.fillRect(0, 0, width - 1, rheight);
                    else
                        g.fillRect(0, 0, width - 10 - 1, rheight);
                }

                // stop when the last item exactly fills the area
                if (isLastVisible(h, lPos))
                    break;
            }

            if (AppDisplay.getCanvas().hasPointerMotionEvents())
                g.translate(0, -scrollOffset);

            // render scrollbar
            if (scrolling) {
                // The scrollbar track is 10 pixels wide at the right edge, with an 8-pixel thumb
                // at scrollPos.
                g.translate(width - 10 + cur_x - g.graphics.getTranslateX(), cur_y - g.graphics.getTranslateY() + 1);
                g.setColor(Config.scrollbarColor);
                g.fillRect(0, 0, 10, height - 1);
                g.setColor(Config.scrollbarFillColor);
                g.translate(0, scrollPos);
                g.fillRect(1, 0, 8, scrollHeight);
            }

            g.translate(cur_x - g.graphics.getTranslateX(), cur_y - g.graphics.getTranslateY());

            if (!(this instanceof MenuScreen)) {
                int edge = Config.frameColor;
                int inner = PixelImage.blendColors(Config.defaultBackground, edge);
                int outer = PixelImage.blendColors(Config.defaultPanel, edge);
                int edges[][] = {{-1, outer, -1}, {outer, edge, -1}, {-1, -1, inner}};

                int corners[] = {edge, edge, edge, edge};

                // put a border around the window
                g.setColor(Config.frameColor);
                g.drawRectangle(1, width - 1, height - 2);
            }

            // check for endangered selected item
            if (selectedIndex > lastVisible && selectedIndex > firstVisible) {
                redo = true;
                // count difference from selected index and last visible index
                int dfrom = 0;
                for (int i = lastVisible + 1; i <= selectedIndex; i++)
                    dfrom += ((Widget) items.elementAt(i)).getPreferredHeight(g);
                int dsize = dfrom - h;
                // count difference from first visible index and selected index
                for (int i = firstVisible; i <= lastVisible; i++)
                    dsize += ((Widget) items.elementAt(i)).getPreferredHeight(g);
                // shift first visible items until the content is below the line
                do {
                    dsize -= ((Widget) items.elementAt(firstVisible)).getPreferredHeight(g);
                    firstVisible++;
                } while (dsize > 0);
                setVisible(true);
            }
            // selection above the visible range, scroll up to it
            if (selectedIndex >= 0 && selectedIndex < firstVisible) {
                redo = true;
                firstVisible = selectedIndex;
                for (int i = firstVisible; i < items.size(); i++)
                    ((Widget) items.elementAt(i)).setVisible(true);
                setVisible(true);
            }
        }
        while (redo);
        // restore clipping
        g.setClip(oclip_x, oclip_y, oclip_w, oclip_h);
    }

    /**
     * Computes the scroll position in the container
     *
     * @param g            graphics content
     * @param h            content height
     * @param scrollHeight heigh to be scrolled
     * @return computed scroll
     */
    protected int computeScroll(GfxContext g, int h, int scrollHeight) {
        // The thumb position is proportional to the height of the rows above firstVisible. Rows
        // above totalling 60, with h 100 and content 300, put it at 60 * 100 / 300 = 20.
        int scrollSize = 0;
        for (int i = 0; i < firstVisible; i++)
            scrollSize += ((Widget) items.elementAt(i)).getPreferredHeight(g);
        int scrollPos;
        scrollPos = ((scrollSize * h) / contentHeight);


        // On pointer-motion devices the position comes from scrollOffset instead. It is pinned to
        // the bottom when the offset sits at its lower clamp.
        if (AppDisplay.getCanvas().hasPointerMotionEvents()) {
            if (scrollOffset == height - contentHeight)
                scrollPos = height - scrollHeight;
            else
                scrollPos = (-scrollOffset * height) / contentHeight;
            return scrollPos;
        }
        // if the last item is visible, reach full extent of tracking
        if (lastVisible == items.size() - 1)
            scrollPos = h - scrollHeight;

        return scrollPos;
    }

    /**
     * Prepare frame for subsequent creation
     *
     * @param g      graphics context
     * @param width  width
     * @param height height
     */
    protected void prepareFrame(GfxContext g, int width, int height) {
        // The clip starts one pixel down, matching the one-pixel inner offset used in paint.
        g.setClip(0, 1, width, height);
    }

    /**
     * Check if the two values are equal; always <b>false</b>
     * when pointer motion is supported
     *
     * @param last  first value
     * @param index second value
     * @return <b>true</b> if the values are equal
     */
    protected boolean isLastVisible(int last, int index) {
        // Always false on pointer-motion devices, so the paint loop runs to the end.
        boolean ret = (last == index);
        if (AppDisplay.getCanvas().hasPointerMotionEvents())
            ret = false;
        return ret;
    }

    /**
     * Check if menu items overflow the available height
     *
     * @param top  available height
     * @param last current position
     */
    protected boolean hasOverflow(int top, int last) {
        boolean ret = last > top;
        if (AppDisplay.getCanvas().hasPointerMotionEvents())
            ret = false;
        return ret;
    }

    /**
     * Compute the scroll bar height
     *
     * @param viewHeight view height
     * @param h          content height
     * @return scroll bar height
     */
    protected int computeScrollbarHeight(int viewHeight, int h) {
        // The thumb height is view squared over content, capped at two thirds of the view. 120
        // over 360 gives 40, while 120 over 150 gives 96, which is capped to 80.
        int height = (viewHeight * viewHeight) / h;
        if (height > (viewHeight << 1) / 3)
            height = (viewHeight << 1) / 3;
        return height;
    }

    /**
     * Fit menu height to the given height of canvas
     *
     * @param g      graphics context
     * @param height height of the canvas
     * @return fitted height of the menu
     */
    protected int fitHeight(GfxContext g, int height) {
        // limit the height by frame bottom
        int r_h = height;
        if (this.height > r_h) {
            int saved_scroll = scrollY;
            int saved_gcy = g.graphics.getClipY();
            int saved_gty = g.graphics.getTranslateY();
            /*
             * compensate possible shift
             */
            int shift = this.height - r_h;
            if (saved_scroll - saved_gcy - saved_gty > shift) {
                /*
                 * there is room, shift the frame up
                 */
                scrollY -= shift;
                g.translate(0, r_h - this.height);
                r_h = this.height;
            } else {
                // scrolling menu
                // place the frame below the top of the clip area
                int frame_height = g.graphics.getClipHeight();
                int frame_height_min = frame_height / 7;
                scrollY = saved_gty + saved_gcy + frame_height_min;
                // resize height
                this.height = g.graphics.getClipHeight() - frame_height_min;
                // relocate translation
                g.translate(0, scrollY - g.graphics.getTranslateY());
                // set the scrolling flag
                scrolling = true;
                r_h = this.height;
            }
        }
        return r_h;
    }

    /**
     * Dispatch key to appopriate submenu.
     * If there is no submenu, pass to all selection
     *
     * @param keyCode code of key
     * @param action game action
     */
    protected final Widget dispatchKey(int keyCode, int action) {

        if (subMenu != null) {
            subMenu.dispatchKey(keyCode, action);
            return null;
        }
        Widget w;
        // pass to item
        if (keyCode != AppDisplay.fireKey)
            if (action != Canvas.FIRE)
                if (selectedIndex >= 0 && selectedIndex < items.size()) {
                    w = ((Widget) items.elementAt(selectedIndex));
                    if (w.handleKey(keyCode)) {
                        return null;
                    }
                }
        w = null;
        switch (action) {

            // UP wraps from the first item to the last, and with no selection it starts at 0. The
            // recursive call repeats the move until an item with content is reached.
            case Canvas.UP:
                if (selectedIndex >= 0 && selectedIndex < items.size())
                    ((Widget) items.elementAt(selectedIndex)).
                        setFocused(false);
                // move selection
                if (selectedIndex == 0) {
                    selectedIndex = items.size() - 1;
                } else if (selectedIndex == -1)
                    selectedIndex = 0;
                else
                    // move selection
                    if (selectedIndex > 0)
                        selectedIndex--;
                // select widget
                if (selectedIndex >= 0 && selectedIndex < items.size()) {
                    w = (Widget) items.elementAt(selectedIndex);
                    w.setFocused(true);
                    if (!w.hasContent()) {
                        return dispatchKey(keyCode, action);
                    }
                }
                repaintNeeded = true;
                requestRepaint();
                break;
            case Canvas.DOWN:
                if (selectedIndex >= 0 && selectedIndex < items.size())
                    ((Widget) items.elementAt(selectedIndex)).
                        setFocused(false);
                // DOWN wraps from the last item to 0 and resets firstVisible so the top of the
                // list is shown again.
                if (selectedIndex == items.size() - 1) {
                    selectedIndex = 0;
                    firstVisible = 0;
                    setVisible(true);
                } else if (selectedIndex == -1)
                    selectedIndex = 0;
                else
                    // next
                    selectedIndex++;
                // select widget
                if (selectedIndex >= 0 && selectedIndex < items.size()) {
                    w = (Widget) items.elementAt(selectedIndex);
                    w.setFocused(true);
                    if (!w.hasContent()) {
                        return dispatchKey(keyCode, action);
                    }
                }
                repaintNeeded = true;
                requestRepaint();
                break;
        }

        Widget subw = null;
        // On fire the selected component handles the key first. Otherwise, if it carries a
        // submenu, that submenu is opened and registered with the listener.
        if (keyCode == AppDisplay.fireKey || action == Canvas.FIRE)
            if (selectedIndex >= 0 && selectedIndex < items.size()) {
                subw = (((Widget) items.elementAt(selectedIndex)).
                    getComponent());
                if (subw.handleKey(keyCode))
                    return null;
                // open the submenu
                if (subw.getContainer() != null) {
                    subMenu = subw.getContainer();
                    // A submenu without its own slot width gets this menu's width less the
                    // 10-pixel scrollbar.
                    if (subMenu.getSlot() <= 0) {
                        subMenu.width = width - 10;
                    }
                    subMenu.scrollX = scrollX;
                    subMenu.scrollY = scrollY;
                    int scx = AppDisplay.getCanvas().getWidth() - width - scrollX;
                    int scy = AppDisplay.getCanvas().getScreenHeight()
                        - height - scrollY;
                    // suppress growth
                    if (subMenu.scrollX > scx)
                        subMenu.scrollX -= 5;
                    else
                        subMenu.scrollX += 15;
                    if (subMenu.scrollY > scy)
                        subMenu.scrollY -= 5;
                    else
                        subMenu.scrollY += 15;
                    // add to the list of submenus
                    listener.addChild(subw.getContainer());
                }
                return subw;
            }
        return null;
    }

    /**
     * Check if the menu is active
     *
     * @return <b>true</b> if the menu is active
     */
    public final boolean isActive() {
        return active;
    }

    /**
     * Activate or deactivate the menu
     *
     * @param active <b>true</b> to activate
     */
    public final void setActive(boolean active) {
        // Deactivating unfocuses the selection, resets it to -1, and removes the items and the
        // menu itself from the listener.
        this.active = active;
        // if we deactivate the menu, selection have to be unselected and reset
        if (!active) {
            // clear selection
            if (selectedIndex >= 0)
                if (items.size() > 0)
                    if (selectedIndex < items.size())
                        ((Widget) items.elementAt(selectedIndex)).setFocused(false);
            selectedIndex = -1;
            // remove all streamlined Widgets from screen
            if (listener != null) {
                for (Enumeration e = items.elements();
                     e.hasMoreElements();)
                    listener.removeRecent((Widget) e.nextElement());
                listener.removeRecent(this);
            }
            setVisible(true);
        }
    }

    /**
     * Set vertical scroll
     *
     * @param scroll vertical scroll
     */
    public final void setScrollY(int scroll) {
        scrollY = scroll;
    }

    /**
     * Set horizonal scroll
     *
     * @param scroll horizontal scroll
     */
    public final void setScrollX(int scroll) {
        scrollX = scroll;
    }

    /**
     * Get submenu
     *
     * @return submenu
     */
    public final Menu getContainer() {
        return subMenu;
    }

    /**
     * Hierarchically append menu
     * @param w submenu
     */
    public final void setContainer(Menu w) {
        subMenu = w;
    }

    /**
     * One pixel plus the sum of the item heights. This also overwrites the height field.
     */
    public int getPreferredHeight(GfxContext g) {
        height = 1;
        for (Enumeration e = items.elements(); e.hasMoreElements();) {
            Widget wd = (Widget) e.nextElement();
            height += wd.getPreferredHeight(g);
        }
        return height;
    }

    public final void setSlot(int slot) {
        width = slot;
    }

    /**
     * Walks the chain of open submenus, setting the listener on each menu and on its items.
     */
    public final void setListener(MenuScreen listener) {
        Menu obj = this;
        while (true) {
            obj.listener = listener;
            for (Enumeration e = obj.items.elements(); e.hasMoreElements();)
                ((Widget) e.nextElement()).setListener(obj.listener);
            if (obj.subMenu == null)
                break;
            listener = obj.listener;
            obj = obj.subMenu;
        }
    }

    public void setVisible(boolean b) {
        repaintNeeded = b;
        for (Enumeration e = items.elements(); e.hasMoreElements();)
            ((Widget) e.nextElement()).setVisible(b);
    }

    public final boolean isVisible() {
        // visible if any item is visible
        for (Enumeration e = items.elements(); e.hasMoreElements();)
            if (((Widget) e.nextElement()).isVisible())
                return true;
        if (repaintNeeded)
            return true;
        else
            return false;

    }

    /**
     * Select new item
     *
     * @param selection newly selected item
     */
    public void selectItem(int selection) {
        // Selecting the current index does nothing. An out-of-range value is still stored, so -1
        // clears the selection.
        if (selection == selectedIndex)
            return;
        // remove current selection
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            ((Widget) items.elementAt(selectedIndex)).setFocused(false);

        }
        // select new selection
        if (selection >= 0 && selection < items.size()) {
            ((Widget) items.elementAt(selection)).setFocused(true);
        }
        selectedIndex = selection;
    }

    /**
     * Get selected index
     *
     * @return index of the selected item
     */
    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final Widget getComponent() {
        if (selectedIndex >= 0 && selectedIndex < items.size())
            return (Widget) items.elementAt(selectedIndex);
        else
            return this;
    }

    /**
     * Returns the live Vector, so changes to it alter the menu.
     */
    public final Vector getItems() {
        return items;
    }

    public final void setFocusedItem(Widget item) {
        // An item not in the list gives indexOf -1, which clears the selection, and the call still
        // propagates upward.
        selectItem(items.indexOf(item));
        if (itemContainer != null)
            itemContainer.setFocusedItem(this);
    }

    public final boolean containsItem(Widget item) {
        return PixelImage.containsItem(items, item);
    }

}
