/*
 * Vertical list of Widgets that draws items from firstVisible downward and keeps one selected
 * index on screen. paint measures the whole content first; when it is taller than the area, 10 px
 * on the right are kept for a scrollbar. The drawing pass repeats whenever scrolling to the
 * selection moves firstVisible. handleKey offers each key to the selected item first, then moves
 * the selection with UP and DOWN over items whose hasContent is true. setVisible(true) on children
 * marks them to be redrawn, and the list clears its cached height when it changes.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class ScrollList extends Widget implements ItemContainer {

	private Vector items;
	/**
	 * When not -1, getPreferredHeight returns this value as the height.
	 */
	int pinnedIndex;
	private int firstVisible;
	/**
	 * Index of the last item that fit completely in the last paint; it is used to decide when to
	 * scroll down.
	 */
	private int lastShown;
	private int selected;

	/**
	 * Whether the last paint needed a scrollbar; EditField reads this.
	 */
	boolean overflowing;
	
	public ScrollList() {
		AppDisplay.getImage("/menuarrow.png");
		PixelImage.adjustBrightness(Config.defaultBackground, -10);
		overflowing = false;
		selected = -1;
		pinnedIndex = -1;
		items = new Vector();
		setFocusable(true);
	}
	
	public void setListener(MenuScreen m) {
		this.listener = m;
		Enumeration e = items.elements();
		while (e.hasMoreElements())
			((Widget) e.nextElement()).setListener(m);
	}
	
	protected void paint(GfxContext gc, int width, int height) {
		int preferredHeight = measureContent(gc);
		boolean valueExceeds = overflowing;
		
		overflowing = false;
		if (exceeds(height, preferredHeight)) {
			width -= 10;
			overflowing = true;
		}
		
		// The scrollbar appearing or disappearing changes the usable width, so every child is
		// marked for redraw.
		if (valueExceeds != overflowing)
			setVisible(true);

		// Save translation
		int tx = gc.graphics.getTranslateX();
		int ty = gc.graphics.getTranslateY();
		
		boolean dirty = true;
		while (dirty) {
			int y = 0;
			dirty = false;
			boolean rendered = false;
			int index = 0;
			Enumeration e = items.elements();
			int length = items.size();
			while (e.hasMoreElements() && y < height) {
				Widget it = (Widget) e.nextElement();
				if (index < firstVisible || index >= length) {
					++index;
					continue;
				}
				int pref = it.getPreferredHeight(gc);
				// Once one item has been drawn, all items below it are redrawn, because their
				// positions follow it.
				if (rendered == true)
					it.setVisible(true);
				if (it.isVisible()) {
					boolean canRender = true;
					// With pointer motion only items inside the clip are drawn
					if (AppDisplay.getCanvas().hasPointerMotionEvents()) {
						int clipY = gc.graphics.getClipY();
						int clipHeight = gc.graphics.getClipHeight();
						// With pointer dragging, an item is drawn only if it overlaps the clip
						// rectangle at the current translation.
						canRender = clipY + clipHeight > 0 && pref > clipY;
					}
					if (canRender) {
						// Items with background -2 get the list's image tiled behind them, offset
						// by how far the pass has moved down.
						if (backgroundImage != null && it.backgroundColor == -2) {
							int diffx = gc.graphics.getTranslateX() - tx;
							int diffy = gc.graphics.getTranslateY() - ty;
							tileImage(gc, backgroundImage, diffx, diffy, width, pref, 0, 0);
							it.setVisible(true);
						}
						it.render(gc, width, pref);
					}
					rendered = true;
				}
				gc.translate(0, pref);
				y += pref;
				lastShown = index;
				++index;
			}
			gc.translate(tx - gc.graphics.getTranslateX(), ty - gc.graphics.getTranslateY());
			// If the items ended above the bottom, the rest of the area is filled. Otherwise the
			// last item was cut off, so lastShown steps back to the last item that fits
			// completely.
			if (!exceeds(height, y)) {
				int c = gc.graphics.getColor();
				if (backgroundColor != -2) {
					gc.setColor((backgroundColor >= 0) ? backgroundColor : Config.defaultBackground);
					gc.fillRect(0, y, width, height - y);
				}
				if (backgroundImage != null) {
					tileImage(gc, backgroundImage, 0, y, width, height - y, 0, y);
				}
				gc.setColor(c);
			} else {
				--lastShown;
			}			
			
			// Scrolls down just enough to reveal the selection. For example, with lastShown 4,
			// selected 6 and 20 px items, 40 px are needed, so firstVisible advances by two items.
			if (selected != -1 && selected > lastShown && selected > firstVisible && selected < items.size()) {
				int pref = 0, addup = lastShown + 1;
				while (addup <= selected) {
					Widget w = (Widget) items.elementAt(addup);
					pref += w.getPreferredHeight(gc);
					++addup;
				}
				do {
					Widget w = (Widget) items.elementAt(firstVisible);
					pref -= w.getPreferredHeight(gc);
					++firstVisible;
				} while(pref > 0 && firstVisible < items.size()-1);
				for (int idx = firstVisible; idx < items.size(); ++idx)
					((Widget) items.elementAt(idx)).setVisible(true);
				dirty = true;
			}
			// A selection above the top becomes the first visible item.
			if (selected != -1 && selected < firstVisible) {
				firstVisible = selected;
				for (int idx = firstVisible; idx < items.size(); ++idx)
					((Widget) items.elementAt(idx)).setVisible(true);
				dirty = true;
			}
		}

		if (exceeds(height, preferredHeight)) {
			width += 10;
			paintScrollBar(gc, width, height, preferredHeight);
		}
		// Restore translation
		gc.translate(tx - gc.graphics.getTranslateX(), ty - gc.graphics.getTranslateY());
	}

	private static boolean exceeds(int capacity, int value) {
		return (value > capacity) ? true : false;
	}

	protected void paintScrollBar(GfxContext gc, int width, int height, int contentHeight) {
		drawScrollBar(gc, width, height, contentHeight, firstVisible, lastShown, items.size());
	}

	/**
	 * Thumb start is proportional to first / itemCount, and thumb length is height² /
	 * contentHeight. For example, height 100, content 400, 10 items and first 3 give start 30 and
	 * length 25. The thumb is pushed to the bottom when it would overrun or the last item is
	 * shown.
	 */
	protected static void drawScrollBar(GfxContext gc, int width, int height,
										int contentHeight, int first, int last, int itemCount) {
		int c = gc.graphics.getColor();
		gc.setColor(Config.scrollTrackColor);
		gc.translate(width - 10, 0);
		gc.fillRect(0, 0, 10, height);
		
		int barStart = height * first / itemCount;
		int barLength = height * height / contentHeight;
		if (barStart + barLength > height || last == itemCount-1) {
			barStart = height - barLength;
		}
		
		gc.setColor(Config.scrollThumbColor);
		gc.fillRect(1, barStart, 8, barLength);
		gc.setColor(c);
	}

	/**
	 * Uses the pinned height first, then the cached height when nothing is dirty; otherwise it
	 * takes the bottom of the clip, raised to the full content height on pointer devices.
	 */
	public int getPreferredHeight(GfxContext gc) {
		if (pinnedIndex != -1)
			return pinnedIndex;
			
		if (height > 0 && !isVisible()) {
			return height;
		}
		
		int clipY = gc.graphics.getClipY();
		int clipHeight = gc.graphics.getClipHeight();
		height = clipY + clipHeight;
		
		if (AppDisplay.getCanvas().hasPointerMotionEvents())
			height = Math.max(height, measureContent(gc));
		
		return height;
	}

	public final void setVisible(boolean visible) {
		Enumeration e = items.elements();
		while (e.hasMoreElements())
			((Widget) e.nextElement()).setVisible(true);
		this.repaintNeeded = visible;
		height = -1;
	}
	
	public final boolean isVisible() {
		Enumeration e = items.elements();
		while (e.hasMoreElements())
			if (((Widget) e.nextElement()).isVisible())
				return true;
		return (this.repaintNeeded) ? true : false;
	}
	
	/**
	 * Sums the children's heights, moving the translation as it goes so each child is measured at
	 * its own position, then restores the translation.
	 */
	protected int measureContent(GfxContext gc) {
		int length = 0;
		int tx = gc.graphics.getTranslateX();
		int ty = gc.graphics.getTranslateY();
		Enumeration e = items.elements();
		while (e.hasMoreElements()) {
			Widget it = (Widget) e.nextElement();
			int pref = it.getPreferredHeight(gc);
			gc.translate(0, pref);
			length += pref;
		}
		gc.translate(tx - gc.graphics.getTranslateX(), ty - gc.graphics.getTranslateY());
		return length;
	}
	
	public boolean handleKey(int keyCode) {
		if (selected >= 0 && selected < items.size()) {
			Widget selection = (Widget) items.elementAt(selected);
			// When the selected item consumes the key, every other item is deactivated and the
			// whole list is marked for redraw.
			if (selection.handleKey(keyCode)) {
				int n = 0;
				Enumeration e = items.elements();
				while (e.hasMoreElements()) {
					Widget w = (Widget) e.nextElement();
					if (selected != n)
						w.setActive(false);
					++n;
				}
				((Widget) items.elementAt(selected)).setActive(true);
				setVisible(true);
				requestRepaint();
				return true;
			}
		}
		
		boolean consume = true;
		
		int action = AppDisplay.getCanvas().getGameAction(keyCode);
		
		if (items.size() == 0)
			return false;
		
		switch (action) {
			case Canvas.UP:
				int onscreen = selected;
				consume = false;
				int a = selected;
				while (--a >= 0) {
					Widget item = ((Widget) items.elementAt(a));
					if (item.hasContent()) {
						consume = true;
						break;
					}
				}
				int firstContent = -1;
				int n = 0;
				Enumeration e = items.elements();
				while (e.hasMoreElements()) {
					Widget w = (Widget) e.nextElement();
					if (w.hasContent()) {
						firstContent = n;
						break;
					}
					++n;
				}

				// Already at the first selectable item
				if (selected >= 0) {
					// At the first selectable item, UP is left unconsumed so an outer container
					// can move focus.
					if (selected == firstContent) {
						consume = false;
						break;
					}
				}
				
				int i = selected - 1;
				
				repaintNeeded = true;
				
				while (i >= 0) {
					Widget item = (Widget) items.elementAt(i);
					if (item.hasContent()) {
						item.setActive(true);
						consume = true;
						break;
					}
					--i;
				}
					
				if (i >= 0) {
					if (selected < items.size())
						((Widget) items.elementAt(selected)).setActive(false);
					selected = i;
				} else if (firstVisible > 0) {
					--firstVisible;
					for (int idx = firstVisible; idx < items.size(); ++idx)
						((Widget) items.elementAt(idx)).setVisible(true);
				}
				
				for (int idx = Math.max(selected, 0); idx < items.size(); ++idx)
					((Widget) items.elementAt(idx)).setVisible(true);
				if (selected >= items.size())
					selected = -1;
				break;
			case Canvas.DOWN:
				onscreen = selected;
				consume = false;
				a = selected;
				while (++a < items.size() && items.size() > 0) {
					if (((Widget) items.elementAt(a)).hasContent()) {
						consume = true;
						break;
					}
				}
				
				int last = -1;
				n = 0;
				e = items.elements();
				while (e.hasMoreElements()) {
					Widget w = (Widget) e.nextElement();
					if (w.hasContent())
						last = n;
					++n;
				}
				
				// Already at the last selectable item
				if (selected >= last && selected >= 0) {
					consume = false;
					break;
				}
				
				i = selected + 1;

				repaintNeeded = true;
					
				while (i < items.size()) {
					Widget item = (Widget) items.elementAt(i);
					if (item.hasContent()) {
						item.setActive(true);
						consume = true;
						break;
					}
					++i;
				}
					
				if (selected != -1 && i < items.size())
					((Widget) items.elementAt(selected)).setActive(false);
				if (i < items.size())
					selected = i;
				else if (lastShown < items.size()-1) {
					++firstVisible;
					for (int idx = firstVisible; idx < items.size(); ++idx)
						((Widget) items.elementAt(idx)).setVisible(true);
				}
				
				for (int idx = Math.max(selected, 0); idx < items.size(); ++idx)
					((Widget) items.elementAt(idx)).setVisible(true);
				break;
			default:
				break;
		}
		
		if (!consume) {
			if (selected >= 0 && selected < items.size())
				repaintNeeded = true;
		}
		
		// Soft keys and LEFT and RIGHT are always reported unconsumed so the parent handles them.
		if (keyCode == AppDisplay.leftSoftKey || keyCode == AppDisplay.rightSoftKey || action == Canvas.LEFT || action == Canvas.RIGHT) {
			consume = false;
		}
		
		if (repaintNeeded) {
			requestRepaint();
		}
		
		return consume;
	}
	
	public final boolean hasContent() {
		return true;
	}
	
	public void setActive(boolean active) {
		super.setActive(active);
		
		// Auto select
		Widget sel = null;
		// Activating the list with no selection selects item 0, but only if that item has content.
		if (active && selected == -1 && items.size() > 0) {
			sel = (Widget) items.elementAt(0);
			if (sel.hasContent()) {
				selected = 0;
				sel.setActive(active);
			}
		}
		if (selected >= 0 && selected < items.size()) {
			sel = (Widget) items.elementAt(selected);
			sel.setActive(active);
		}
	}

	public void setPinnedIndex(int index) {
		// Any value below -1 becomes -1, which means unpinned.
		if (index < -1)
			index = -1;
		pinnedIndex = index;
	}
	
	/**
	 * Links the new item to this list's listener and to this list as container, and makes the list
	 * measure and draw again.
	 */
	public final void addItem(Widget item) {
		items.addElement(item);
		item.setListener(listener);
		item.setItemContainer(this);
		item.setVisible(true);
		repaintNeeded = true;
		height = -1;
	}
	
	public final Vector getItems() {
		return items;
	}
	
	public final void clear() {
		if (selected >= 0 && selected < items.size()) {
			Widget item = (Widget) items.elementAt(selected);
			item.setActive(false);
		}
		
		items.removeAllElements();
		setVisible(true);
		selected = -1;
		firstVisible = 0;
	}
	
	/**
	 * Delegates to the selected item, so nested containers resolve to the innermost focused
	 * widget.
	 */
	public Widget getComponent() {
		if (selected >= 0 && items.size() >= (selected+1)) {
			return ((Widget) items.elementAt(selected)).getComponent();
		}
		return this;
	}
	
	public final void setFocusedItem(Widget item) {
		// indexOf returns -1 for an item not in the list, which clears the selection. The parent
		// container is told to focus this list both before and after the change.
		int index = items.indexOf(item);
		int sel = selected;
		if (index != sel) {
			int required = index;
			if (itemContainer != null)
				itemContainer.setFocusedItem(this);
				
			if (required >= -1 && required < items.size()) {
				if (selected != -1) {
					Widget prev = (Widget) items.elementAt(selected);
					prev.setActive(false);
					prev.setVisible(true);
				}
				selected = required;
				if (selected != -1) {
					Widget curr = (Widget) items.elementAt(required);
					curr.setActive(true);
					curr.setVisible(true);
				}
				if (selected > lastShown)
					lastShown = selected;
			}
		}

		if (itemContainer != null) {
			itemContainer.setFocusedItem(this);
		}
	}
	
	public final boolean containsItem(Widget item) {
		return PixelImage.containsItem(items, item);
	}
}
