/*
 * Runs a full-screen menu: a list of item widgets between a three-column header (icon, title,
 * icon) and a two-column footer of soft-key captions, with a stack of child menus and an optional
 * focused top-level menu drawn over it. handleKey routes each key to the topmost child menu, then
 * to an active focused menu, and otherwise handles soft keys and UP/DOWN selection itself. The
 * resulting state changes call requestRepaint, which has the display call paint. paint draws the
 * header, the items, the focused menu, the children, a separator and the footer, and derives the
 * key captions from the same selection and menu state that handleKey acts on. Visibility flags set
 * by markDirtyIn, paintAllExcept and relayout mark which widgets are redrawn. The graphics context
 * stored by paint is the one later height and scrolling calculations measure with.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Fullscreen screen. Supports additional header and footer items and
 * scrolling.
 */
public class MenuScreen extends Menu implements ItemContainer {

	/**
	 * Stack of open child menus; the last element is the topmost, so it receives keys in handleKey
	 * and supplies the footer captions in paint.
	 */
	protected Vector/*<Menu>*/ children;
	/**
	 * Widgets in most-recent-first order: pushRecent inserts at index 0, paint pushes both key
	 * labels and drops this screen, and setVisible empties the list.
	 */
	private Vector/*<Widget>*/ recentItems = new Vector/*<Widget>*/(10);

	/**
	 * Set in the constructor from AppDisplay.getCanvas(); used to map key codes to game actions,
	 * to read the screen size and to run paintScreen.
	 */
	private AppDisplay display = null;
	/** Flag indicating that the screen needs to be repainted. */
	boolean dirty = false;
	/** Set while repeated key presses are processed. */
	public boolean locked = false;
	/**
	 * Starts true and is only read by isEnabled in this class.
	 */
	private boolean enabled = true;

	/**
	 * Top-level menu set by setFocus; while active it takes keys before the screen's own items,
	 * and its item count decides what the soft keys do and show.
	 */
	public Menu focused;

	/**
	 * Context from the most recent paint call; height measurements in markDirtyIn, relayout,
	 * scrollBy and the scrollbar methods use it.
	 */
	public GfxContext graphics;

	public Label titleBar = new Label("");
	/**
	 * Column 0 holds the left icon label, 1 the title row, 2 the right icon label;
	 * setLeftHeaderStyle and setRightHeaderStyle cast columns 0 and 2 to Label.
	 */
	public ColumnLayout header = new ColumnLayout(3);
	/**
	 * Column 0 holds leftKeyLabel and column 1 rightKeyLabel.
	 */
	public ColumnLayout footer = new ColumnLayout(2);
	public Label leftKeyLabel = new Label("");
	public Label rightKeyLabel = new Label("");

	/**
	 * Guard requestRepaint against re-entry: refreshing is set while paintScreen runs, and
	 * refreshPending records requests that arrive meanwhile.
	 */
	private boolean refreshPending = false, refreshing = false;

	public static void setUp() {}

	public static void tearDown() {}

	/**
	 * Appends the widget and returns its index, e.g. 3 when the list held three items; the screen
	 * becomes its listener and container so the widget's events come back here.
	 */
	public final int addItem(Widget widget) {
		getItems().addElement(widget);
		widget.setListener(this);
		widget.setItemContainer(this);
		widget.setVisible(true);
		requestRepaint();
		return getItems().size() - 1;
	}

	/** Adds child menu to the front. */
	public final void addChild(Menu childMenu) {
		// Appending makes the new menu the topmost, which handleKey and paint take as the last
		// element; dirty forces paint to redraw the items under it.
		children.addElement(childMenu);
		childMenu.setVisible(true);
		childMenu.setListener(this);
		dirty = true;
		requestRepaint();
	}

	public final void removeChild(Menu childMenu) {
		// Before removal, everything overlapping the menu's old box (scrollX, scrollY) to (scrollX
		// + slot, scrollY + preferred height) is marked for repaint so the area it covered is
		// redrawn; a null or unknown menu only triggers the repaint.
		if (childMenu != null && children.contains(childMenu)) {
			dirty = true;
			childMenu.setActive(false);
			childMenu.subMenu = null;
			children.removeElement(childMenu);
			markDirtyIn(new int[] {
				childMenu.scrollX,
				childMenu.scrollY,
				childMenu.scrollX + childMenu.getSlot(),
				childMenu.scrollY + childMenu.getPreferredHeight(graphics)
			});
		}
		requestRepaint();
	}

	public final void removeAllChildren() {
		// Each child is deactivated and its area marked while the vector is still full, so
		// overlapping children are also marked before the vector is cleared.
		final Enumeration/*<Menu>*/ items = children.elements();
		while (items.hasMoreElements()) {
			final Menu item = (Menu) items.nextElement();
			item.setActive(false);
			item.subMenu = null;
			markDirtyIn(new int[] {
				item.scrollX,
				item.scrollY,
				item.scrollX + item.getSlot(),
				item.scrollY + item.getPreferredHeight(graphics)
			});
		}
		children.removeAllElements();
		requestRepaint();
	}

	public final boolean containsChild(Menu menu) {
		return children.contains(menu);
	}

	public final Widget removeItem(int index) {
		final Widget removeItem = super.removeItem(index);
		/* Update visibility flags. */
		for (int i = index; i < getItems().size(); i++) {
			((Widget) getItems().elementAt(i)).setVisible(true);
		}
		// Keeps the same item selected when an earlier one is removed: selected 4, remove 2 gives
		// 3. Removing the selected item moves the selection one up, and removing item 0 while it
		// is selected leaves -1, meaning no selection.
		if (selectedIndex >= index) {
			selectedIndex--;
		}
		// Brings the visible window back inside the shortened list; lastVisible becomes -1 when
		// the list is now empty.
		if (firstVisible > getItems().size() - 1) {
			firstVisible = 0;
		}
		if (lastVisible > getItems().size() - 1) {
			lastVisible = getItems().size() - 1;
		}
		requestRepaint();
		return removeItem;
	}

	public final void clearItems() {
		super.clearItems();
		// Both window bounds return to the first position so the next paint starts from the top.
		firstVisible = lastVisible = 0;
		requestRepaint();
	}

	/**
	 * Sets top-level menu.
	 */
	public final void setFocus(Menu menu) {
		// Null clears the focus; a non-null menu reports its events to this screen.
		focused = menu;
		if (focused != null) {
			focused.setListener(this);
		}
	}

	public final Menu getFocus() {
		return focused;
	}

	public MenuScreen() {
		super("Screen");
		leftKeyLabel.setFocusable(true);
		rightKeyLabel.setFocusable(true);
		titleBar.setFocusable(true);

		// Both header icons start as the display's headerIcon, and the title row's layout is sized
		// with that image's height.
		final AppDisplay currentDisplay = AppDisplay.getCanvas();
		final PixelImage defaultLeft = currentDisplay.headerIcon;
		final PixelImage defaultRight = currentDisplay.headerIcon;
		final int logoWidth = currentDisplay.headerIcon.image.getHeight();
		RowLayout titleLayout = new RowLayout(1, logoWidth);
		titleLayout.setItem(titleBar, 0, logoWidth, 0);
		Label leftIcon = new Label(defaultLeft);
		leftIcon.flags = Graphics.LEFT;
		Label rightIcon = new Label(defaultRight);
		rightIcon.flags = Graphics.LEFT;

		header.placeItem(leftIcon, 0, defaultLeft.image.getWidth(), 0);
		header.placeItem(titleLayout, 1, 100, 1);
		header.placeItem(rightIcon, 2, defaultRight.image.getWidth(), 0);
		header.setBackgroundColor(Config.headerBackground);
		titleBar.setBackgroundColor(Config.headerBackground);
		titleBar.setForegroundColor(Config.headerForeground);
		titleBar.font = Config.headerFont;
		titleBar.flags = Graphics.HCENTER;
		header.setListener(this);

		items = new Vector/*<Widget>*/();
		children = new Vector/*<Menu>*/();
		display = currentDisplay;
		// -1 means nothing is selected; handleKey and paint test selectedIndex >= 0 before
		// indexing items.
		selectedIndex = -1;
		width = ((Canvas) currentDisplay).getWidth();
		contentHeight = currentDisplay.getScreenHeight();

		footer.repaintNeeded = false;
		footer.setFocusable(false);
		// Pointer devices give both key labels extra padding.
		if (((Canvas) AppDisplay.getCanvas()).hasPointerMotionEvents()) {
			leftKeyLabel.setPadding(0, 5);
			rightKeyLabel.setPadding(0, 5);
		}

		footer.placeItem(leftKeyLabel, 0, 50, 1);
		footer.placeItem(rightKeyLabel, 1, 50, 1);
		leftKeyLabel.setListener(this);
		rightKeyLabel.setListener(this);
		leftKeyLabel.setBackgroundColor(Config.headerBackground);
		leftKeyLabel.setForegroundColor(Config.headerForeground);
		leftKeyLabel.font = Config.headerFont;
		leftKeyLabel.flags = Graphics.LEFT;
		rightKeyLabel.setBackgroundColor(Config.headerBackground);
		rightKeyLabel.setForegroundColor(Config.headerForeground);
		rightKeyLabel.font = Config.headerFont;
		rightKeyLabel.flags = Graphics.RIGHT;

	}

	public boolean handleKey(final int key) {
		boolean handled = false;
		try {
			// Keys go first to the topmost child menu, then to an active focused menu, and only
			// then to the screen's own soft-key and navigation handling.
			if (children.size() > 0) {
				dispatchKey((Menu) children.elementAt(children.size() - 1), key);
				handled = true;
				dirty = true;
			} else if (focused != null && focused.active) {
				dispatchKey(focused, key);
				handled = true;
				dirty = true;
			} else {
				/* Open the focused menu or fire its item. */
				if (key == AppDisplay.rightSoftKey) {
					if (focused != null) {
						final int size = focused.getItems().size();
						Menu child = null;
						Widget selectedItem = null;
						if (selectedIndex >= 0 && selectedIndex < items.size()) {
							// The selected item's component is asked for a submenu first; without
							// a component the item itself is asked.
							selectedItem = ((Widget) getItems().elementAt(selectedIndex)).getComponent();
						}
						if (selectedItem != null) {
							child = selectedItem.getContainer();
						} else if (selectedIndex >= 0 && selectedIndex < items.size()) {
							child = ((Widget) getItems().elementAt(selectedIndex)).getContainer();
						}
						/* Fire external menu right away. */
						if (size == 2 && child == null) {
							onItemSelected(focused, (Widget) focused.getItems().elementAt(0));

						/* Switch to the submenu. */
						} else if (size > 1) {
							focused.setActive(true);
							requestRepaint();

						/* Execute single item. */
						} else if (size == 1) {
							onItemSelected(focused, (Widget) focused.getItems().elementAt(0));
						}
					}
					handled = true;
				/* Open the selected item's submenu, or fire the second focused item. */
				} else if (key == AppDisplay.leftSoftKey) {
					if (selectedIndex >= 0 && selectedIndex < items.size()) {
						final Widget selectedItem = ((Widget) getItems().elementAt(selectedIndex)).getComponent();
						Menu child = null;
						if (selectedItem != null) {
							child = selectedItem.getContainer();
						} else {
							child = ((Widget) getItems().elementAt(selectedIndex)).getContainer();
						}
						if (selectedIndex >= 0 && child != null) {
							if (child.getSlot() == 0) {
								// A menu with no slot width is sized to the canvas width minus
								// equal margins of scrollX on both sides, e.g. 240 - 2 × 20 = 200.
								child.width = AppDisplay.getCanvas().getWidth() - (child.scrollX * 2);
							}
							if (child.getItems().size() > 1) {
								addChild(child);
							} else if (child.getItems().size() == 1) {
								onItemSelected(child, (Widget) child.getItems().elementAt(0));
							}
						} else if (focused != null && focused.getItems().size() == 2) {
							onItemSelected(focused, (Widget) focused.getItems().elementAt(1));
						}
					} else if (focused != null) {
						final int size = focused.getItems().size();
						if (size == 2) {
							onItemSelected(focused, (Widget) focused.getItems().elementAt(1));
						}
					}
				}

				/* Give the selected item a chance to handle the key. */
				if (selectedIndex >= 0) {
					// The item's return value replaces handled, including the value the soft-key
					// branches set above.
					handled = ((Widget) getItems().elementAt(selectedIndex)).handleKey(key);
				}

				final int actionMask = this.display.getGameAction(key);
				if (!handled) {
					switch (actionMask) {
						/* UP */
						case Canvas.UP:
							// UP starts from the item before the selection, or from 0 when nothing
							// is selected, and nextSelectable is asked with false; DOWN uses true.
							if (selectedIndex != 0) {
								int previousIndex = 0;
								if (selectedIndex >= 0)	{
									 previousIndex = selectedIndex - 1;
								}
								if ((previousIndex = nextSelectable(previousIndex, false)) >= 0 &&
										previousIndex < getItems().size())
								{
									// An item with content takes the focus; otherwise the list
									// scrolls back to the top and items 0 to lastVisible are
									// marked for redraw.
									if (((Widget) getItems().elementAt(previousIndex)).hasContent()) {
										if (selectedIndex >= 0) {
											((Widget) getItems().elementAt(selectedIndex)).setFocused(false);
										}
										selectedIndex = previousIndex;
										((Widget) getItems().elementAt(selectedIndex)).setFocused(true);
									} else {
										firstVisible = 0;
										for (int i = 0; i <= lastVisible; i++) {
											((Widget) getItems().elementAt(i)).setVisible(true);
										}
									}
								}
								requestRepaint();
							}
							break;
						/* DOWN */
						case Canvas.DOWN:
							if (selectedIndex != getItems().size() - 1) {
								int nextIndex = 0;
								if (selectedIndex >= 0) {
									nextIndex = selectedIndex + 1;
								}
								if ((nextIndex = nextSelectable(nextIndex, true)) >= 0 &&
										nextIndex < getItems().size()) {
									if (((Widget) getItems().elementAt(nextIndex)).hasContent()) {
										if (selectedIndex >= 0) {
											((Widget) getItems().elementAt(selectedIndex)).setFocused(false);
										}
										selectedIndex = nextIndex;
										((Widget) getItems().elementAt(selectedIndex)).setFocused(true);

									} else if (lastVisible < getItems().size() - 1) {
										// Scrolls down just enough to reveal the rest: the hidden
										// heights below lastVisible are summed, then leading items
										// are dropped until the sum is covered. Hidden 20 + 30 =
										// 50 with leading items of 40 and 40: 50 - 40 = 10, then
										// 10 - 40 = -30, so firstVisible moves by 2. The do-while
										// always moves it at least once.
										int height = 0;
										for (int i = lastVisible + 1; i < getItems().size(); i++) {
											height += ((Widget) getItems().elementAt(i)).getPreferredHeight(graphics);
										}
										do {
											height -= ((Widget) getItems().elementAt(firstVisible)).getPreferredHeight(graphics);
											firstVisible++;
										} while (height > 0);
										for (int i = firstVisible; i < getItems().size(); i++) {
											((Widget) getItems().elementAt(i)).setVisible(true);
										}
									}
								}
								requestRepaint();
							}
							break;
					}
				}

				/* Dispatch to item listeners. */
				if (actionMask == Canvas.FIRE && selectedIndex >= 0) {
					final Widget activeItem = ((Widget) getItems().elementAt(selectedIndex)).getComponent();
					if (activeItem != null) {
						onItemAction(activeItem);
					}
					handled = true;
				}
			}
		} catch (Exception exception) {
		}
		return handled;
	}

	final void dispatchKey(Menu menuFocused, int key) {
		final Object[] childrenList = new Object[children.size()];
		children.copyInto(childrenList);
		// The right soft key and FIRE fall through to the selection code below; the left soft key
		// closes menuFocused and returns.
		if ((key == AppDisplay.rightSoftKey) || (this.display.getGameAction(key) == Canvas.FIRE)) {
			/* Selection is handled below. */

		/* Close the menu. */
		} else if (key == AppDisplay.leftSoftKey) {
			menuFocused.setActive(false);
			if (menuFocused != null) {
				final int[] menuFocusedDirty = new int[] {
					menuFocused.scrollX,
					menuFocused.scrollY,
					menuFocused.scrollX + menuFocused.getSlot(),
					menuFocused.scrollY + menuFocused.getPreferredHeight(graphics)
				};
				markDirtyIn(menuFocusedDirty);
			}
			// The parent's subMenu link is cleared so the parent no longer refers to the closed
			// menu.
			if (menuFocused.parentMenu != null) {
				menuFocused.parentMenu.subMenu = null;
			}
			removeChild(menuFocused);
			requestRepaint();
			return;
		}

		/* The right soft key selects in an open menu, as FIRE does. */
		final int action = (key == AppDisplay.rightSoftKey) ? Canvas.FIRE : this.display.getGameAction(key);
		/* Propagate to child menu. */
		final Widget selectedItem = menuFocused.dispatchKey(key, action);
		if (selectedItem != null) {
			// A selected item without its own submenu ends the menu chain: the menu is deactivated
			// and screen items whose running bottom, counted from the header height, reaches the
			// menu's top are marked. With a header of 20, items of 30 and scrollY 70, the bottoms
			// are 50 (skipped) then 80 (marked) and so on.
			if (selectedItem.getContainer() == null) {
				if (menuFocused.visible) {
					menuFocused.setActive(false);
					int bounds = header.getPreferredHeight(graphics);
					for (int index = firstVisible; index < getItems().size(); index++) {
						Widget item = (Widget) getItems().elementAt(index);
						bounds += item.getPreferredHeight(graphics);
						if (bounds >= menuFocused.scrollY) {
							item.setVisible(true);
						}
					}
					if (focused != null) {
						focused.setActive(false);
						focused.subMenu = null;
					}
				}
				requestRepaint();
			}
			// onItemSelected is called only for selection keys, whether or not the item has a
			// submenu.
			if (key == AppDisplay.rightSoftKey || action == Canvas.FIRE) {
				onItemSelected(menuFocused, selectedItem);
			}
			/* After selecting the item, close the submenu. */
			if (selectedItem.getContainer() == null) {
				// A leaf selection also removes the menu from the child stack, which marks its
				// area for repaint.
				if (menuFocused.visible) {
					removeChild(menuFocused);
				}
				requestRepaint();
			}
		}
	}

	/** Requests a repaint of the underlying screen. */
	public final boolean requestRepaint() {
		// A call made while a paint is running only records the request; once that paint ends one
		// more repaint runs, and this repeats until a paint finishes with no new request. An
		// exception from paintScreen drops the pending request, and finally always clears
		// refreshing. The result is always true.
		while (refreshing) {
			refreshPending = true;
			return true;
		}
		try {
			refreshing = true;
			display.paintScreen(this);
		} catch (Exception exc) {
			refreshPending = false;
		} finally {
			refreshing = false;
		}
		if (refreshPending) {
			refreshPending = false;
			return requestRepaint();
		}

		return true;
	}

	/* 
	 * Paints the header, the screen items, the open menus and the key
	 * labels in the footer.
	 */
	public boolean paint(GfxContext graphics) {
		// Returned at the end; each step that draws the header, the fill, an overlaid menu or a
		// changed caption sets it.
		arrowShown = false;
		this.graphics = graphics;
		contentHeight = AppDisplay.getCanvas().getScreenHeight();

		int headerHeight;
		final int footerHeight = (footer != null ? footer.getPreferredHeight(graphics):0);
		int displayHeight = this.display.getScreenHeight();
		int displayWidth = ((Canvas) this.display).getWidth();
		// The item area lies between headerHeight and windowHeight: a 320 screen with a 20 footer
		// and a 30 header gives windowHeight 300 and 270 rows for items.
		int windowHeight = displayHeight - footerHeight;
		if (header != null) {
			headerHeight = header.getPreferredHeight(graphics);
		} else {
			headerHeight = 0;
		}
		FontWrapper font = graphics.font;

		/* Draw title header. */
		if (header != null && header.isVisible()) {
			header.render(graphics, displayWidth, headerHeight);
			arrowShown = true;
		}
		// Clipping and moving the origin to the item area lets items render from y = 0.
		graphics.setClip(0, headerHeight, displayWidth, windowHeight - headerHeight);
		graphics.translate(0, headerHeight);

		/* Enforce repaint if adding/closing a subscreen. */
		boolean subpage = (focused != null && focused.active) || (children.size() > 0);

		/* Draw menu/screen items. */
		if (!subpage || dirty) {
			int renderHeight;
			dirty = false;

			/* Use a very big height on pointer devices. */
			if (((Canvas) AppDisplay.getCanvas()).hasPointerMotionEvents()) {
				// On pointer devices the items render with an effectively unlimited height; the
				// clip set above still limits what reaches the screen.
				renderHeight = 10000;
			} else {
				renderHeight = windowHeight - headerHeight;
			}

			render(graphics, displayWidth, renderHeight);
			/* Drop this screen from the recent list. */
			removeRecent(this);

			/* Fill in the area below the last item. */
			if (lastVisible == getItems().size() - 1) {
				graphics.setColor(backgroundColor >= 0 ? backgroundColor : Config.backgroundColor);
				final int areaHeight = windowHeight - headerHeight;
				int totalHeight = 0;
				for (int i = firstVisible; i <= lastVisible; i++) {
					totalHeight += ((Widget) getItems().elementAt(i)).getPreferredHeight(graphics);
				}

				/* Move below the visible items. */
				graphics.translate(
					-graphics.graphics.getTranslateX(),
					headerHeight + totalHeight - graphics.graphics.getTranslateY());

				// The fill covers what the visible items leave: a 270 area with items of 100 and
				// 100 leaves 70.
				final int fillHeight = areaHeight - totalHeight;
				int fillWidth = displayWidth;
				if (scrolling) {
					// While scrolling, the rightmost 11 pixels are left unfilled.
					fillWidth = displayWidth - 11;
				}

				/* Draw a border (if specified). */
				if (backgroundImage != null) {
					tileImage(graphics, backgroundImage, 1, totalHeight - 1, fillWidth, fillHeight, 1, 1);

				/* Fill in the background area with background color. */
				} else {
					graphics.fillRect(1, 1, fillWidth, fillHeight);
				}

				// The fill may have covered the open menus, so they are marked to be drawn again.
				if (focused != null) {
					focused.setVisible(true);
				}
				final Enumeration/*<Menu>*/ items = children.elements();
				while (items.hasMoreElements()) {
					final Menu item = (Menu) items.nextElement();
					item.setVisible(true);
				}
				arrowShown = true;
			}
		}

		/* Make sure active prompt is always visible. */
		if (focused != null && focused.active && focused.isVisible()) {
			focused.setVisible(true);
			// The active focused menu is docked at x = 29 against the bottom of the window, at
			// most half the window tall: window 300 and preferred height 200 cap rx at 150 and
			// place it at y = 150.
			int rh = windowHeight / 2;

			/* Reset translation and clip area. */
			graphics.translate(-graphics.graphics.getTranslateX(), -graphics.graphics.getTranslateY());
			graphics.setClip(0, headerHeight, displayWidth, windowHeight - headerHeight);
			int rx = focused.getPreferredHeight(graphics);
			if (rx > rh) {
				rx = rh;
			}

			graphics.translate(
				29,
				windowHeight - rx);

			/* Show focused at the offset. */
			focused.scrollX = 29;
			focused.scrollY = windowHeight - rx;
			focused.render(graphics, displayWidth - 29, windowHeight - rh);
			arrowShown = true;
		}

		/* Draw active children. */
		boolean arrowVisible = false;
		// Children are drawn in stack order, so the last one ends up on top; each starts from a
		// reset translation and the item-area clip.
		final Enumeration/*<Menu>*/ children1 = children.elements();
		while (children1.hasMoreElements()) {
			arrowVisible = true;
			arrowShown = true;
			final int translateX = graphics.graphics.getTranslateX();
			final int translateY = graphics.graphics.getTranslateY();
			final Menu menu = (Menu) children1.nextElement();

			/* Reset translation. */
			graphics.translate(
				-translateX,
				-translateY);
			// Keeps a menu from starting inside the header; its height then reaches down to the
			// footer.
			if (menu.scrollY < headerHeight) {
				menu.scrollY = headerHeight;
			}
			final int menuHeight = display.getScreenHeight() - footerHeight - menu.scrollY;
			graphics.setClip(
				0,
				headerHeight,
				displayWidth,
				windowHeight - headerHeight);
			/* Offset context by the position of a submenu. */
			graphics.translate(menu.scrollX, menu.scrollY);
			if (menu.isVisible()) {
				menu.setVisible(true);
				menu.render(graphics, menu.width, menuHeight);
				menu.setActive(true);
			}
		}

		/* Draw the separator line. */
		graphics.translate(
			-graphics.graphics.getTranslateX(),
			headerHeight - graphics.graphics.getTranslateY());
		// The separator and footer lie outside the item area, so the clip is widened to the whole
		// screen.
		graphics.setClip(0, 0, ((Canvas) this.display).getWidth(), this.display.getScreenHeight());
		graphics.setColor(Config.separatorColor);
		graphics.drawRectangle(0, displayWidth - 1, windowHeight - headerHeight);

		/* Key bindings at the bottom. */
		graphics.translate(
				0 - graphics.graphics.getTranslateX(),
				(windowHeight + 1) - graphics.graphics.getTranslateY());

		String left = "";

		/* Calculate the left key action text. */
		if (!arrowVisible && (focused == null || !focused.active)) {
			if (selectedIndex >= 0) {
				final Widget selectedItem = ((Widget) getItems().elementAt(selectedIndex)).getComponent();
				Menu child = null;
				if (selectedItem != null) {
					child = selectedItem.getContainer();
				} else {
					child = ((Widget) getItems().elementAt(selectedIndex)).getContainer();
				}
				if (child != null) {
					if (child.getItems().size() == 1) {
						final Widget single = (Widget) child.getItems().elementAt(0);
						if (single instanceof Label) {
							left = ((Label) single).caption;
						} else {
							left = Config.defaultLeftCaption;
						}
					} else {
						left = Config.defaultLeftCaption;
					}
				}
			}
		} else {
			if (arrowVisible) {
				left = ((Menu) children.elementAt(children.size() - 1)).leftLabel;
			}
			if (focused != null && focused.active) {
				left = focused.leftLabel;
			}
		}

		String right = "";
		// With no menu open, one focused item gives its caption, two items with no left caption
		// split across both keys (item 0 right, item 1 left), and otherwise the default caption
		// appears; these cases cast the items to Label.
		if (focused != null && !focused.active && !arrowVisible) {
			if (focused.getItems().size() == 1) {
				right = ((Label) focused.getItems().elementAt(0)).caption;
			} else if (focused.getItems().size() == 2 && left.length() == 0) {
				right = ((Label) focused.getItems().elementAt(0)).caption;
				left = ((Label) focused.getItems().elementAt(1)).caption;
			} else {
				right = Config.defaultRightCaption;
			}
		} else if ((focused != null && focused.active) || arrowVisible) {
			if (arrowVisible) {
				right = ((Menu) children.elementAt(children.size() - 1)).rightLabel;
			}
			if (focused != null && focused.active) {
				right = focused.rightLabel;
			}
		}

		// Captions are set only when the text changes, and a change counts as something drawn.
		if (right.compareTo(rightKeyLabel.caption) != 0) {
			rightKeyLabel.setCaption(right);
			arrowShown = true;
		}
		if (left.compareTo(leftKeyLabel.caption) != 0) {
			leftKeyLabel.setCaption(left);
			arrowShown = true;
		}

		if (footer.isVisible()) {
			footer.render(graphics, displayWidth, footer.getPreferredHeight(graphics));

			/* Vertical line separating keys. */
			graphics.setColor(Config.footerSeparatorColor);
			// The line at half the width divides the two key labels.
			graphics.drawLine(displayWidth/2, 0, displayWidth/2, footerHeight);
		}

		pushRecent(leftKeyLabel);
		pushRecent(rightKeyLabel);

		// Restores the font the context held when paint started.
		graphics.setFont(font);

		return arrowShown;
	}

	protected final int fitHeight(GfxContext graphics, int menuHeight) {
		// When the content is taller than menuHeight, a scroll position past the maximum
		// (contentHeight - menuHeight) is clamped there and the drawing is moved up by the
		// overflow; otherwise scrollY and contentHeight are taken from the current translation and
		// clip, and scrolling is turned on.
		if (contentHeight > menuHeight) {
			if (scrollY - graphics.graphics.getClipY() - graphics.graphics.getTranslateY()
				> contentHeight - menuHeight) {
				scrollY = contentHeight - menuHeight;
				graphics.translate(0, menuHeight - contentHeight);
				menuHeight = contentHeight;
			} else {
				scrollY = graphics.graphics.getTranslateY() + graphics.graphics.getClipY();
				contentHeight = graphics.graphics.getClipHeight();
				graphics.translate(0, scrollY - graphics.graphics.getTranslateY());
				scrolling = true;
			}
		}

		/* Pointer devices scroll when the content is taller than the visible area. */
		if (((Canvas) AppDisplay.getCanvas()).hasPointerMotionEvents()) {
			final int headerHeight = header.getPreferredHeight(graphics);
			final int footerHeight = footer.getPreferredHeight(graphics);
			// On pointer devices scrolling follows whether the content exceeds the space between
			// header and footer less one pixel, e.g. 320 - 30 - 20 - 1 = 269.
			scrolling = (AppDisplay.getCanvas().getScreenHeight() - headerHeight - footerHeight - 1 < contentHeight);
		}

		return menuHeight;
	}

	protected final int computeScrollbarHeight(int screenHeight, int contentHeight) {
		// Pointer devices size the scrollbar against the visible item space rather than the given
		// screen height.
		if (!AppDisplay.getCanvas().hasPointerMotionEvents()) {
			return super.computeScrollbarHeight(screenHeight, contentHeight);
		}
		final GfxContext graphics = this.graphics;
		final int headerHeight = header.getPreferredHeight(graphics);
		final int footerHeight = footer.getPreferredHeight(graphics);
		final int screenHeight2 = AppDisplay.getCanvas().getScreenHeight() - headerHeight - footerHeight - 1;
		return super.computeScrollbarHeight(screenHeight2, contentHeight);
	}

	protected final int computeScroll(GfxContext graphics, int contentHeight, int scrollbarHeight) {
		if (((Canvas) AppDisplay.getCanvas()).hasPointerMotionEvents()) {
			final int headerHeight = header.getPreferredHeight(graphics);
			final int footerHeight = footer.getPreferredHeight(graphics);
			final int screenHeight = AppDisplay.getCanvas().getScreenHeight() - headerHeight - footerHeight - 1;
			int y;
			// The bar position is proportional to the offset: offset -100, screen 269 and content
			// 538 give 50. At the bottom limit the bar is placed flush with the bottom so rounding
			// leaves no gap.
			if (scrollOffset == screenHeight - this.contentHeight) {
				y = screenHeight - scrollbarHeight;
			} else {
				y = -scrollOffset * screenHeight / this.contentHeight;
			}
			return y;
		}
		return super.computeScroll(graphics, contentHeight, scrollbarHeight);
	}

	protected final boolean hasOverflow(int height, int lastItemHeight) {
		// Overflow means the last item is taller than the space left for it.
		return (lastItemHeight > height);
	}

	protected final boolean isLastVisible(int index, int lastVisible) {
		return (lastVisible == index);
	}

	protected final void prepareFrame(GfxContext graphics, int menuWidth, int menuHeight) {
	}

	/** Returns title text. */
	public final String getTitle() {
		return titleBar.caption;
	}

	/** Sets title text. */
	public final void setTitleText(String title) {
		titleBar.setCaption(title);
	}

	/**
	 * Repositions child menus within specified bounding box, moving them when
	 * necessary.
	 */
	public final void relayout(int width, int height) {
		// Child menus must fit in the height below the header.
		final int screenHeight = height - this.header.getPreferredHeight(graphics);
		firstVisible = 0;
		/* Mark all items for repaint. */
		Enumeration/*<Widget>*/ i = getItems().elements();
		while (i.hasMoreElements()) {
			final Widget item = (Widget) i.nextElement();
			item.getPreferredHeight(graphics);
			item.setVisible(true);
		}
		i = children.elements();
		while (i.hasMoreElements()) {
			final Menu child = (Menu) i.nextElement();
			int temp = 0;
			// A child that sticks out is moved up or left by the overflow: scrollY 250, height 80
			// and screen 290 give 330, so scrollY becomes 210.
			if ((temp = child.scrollY + child.getPreferredHeight(graphics)) > screenHeight) {
				child.scrollY -= temp - screenHeight;
			}
			if ((temp = child.scrollX + child.getSlot()) > width) {
				child.scrollX -= temp - width;
			}
			// A child is marked for repaint when its left edge or its top lies inside the area.
			if (child.scrollX < width || child.scrollY < screenHeight) {
				child.setVisible(true);
			}
		}

		/* Mark header and footer for repaint. */
		this.header.setVisible(true);
		this.footer.setVisible(true);
	}

	/** Called when an item is selected from a menu. */
	public void onItemSelected(Menu selectedMenu, Widget selectedItem) {
	}

	/** Called when an edit field takes a new text from its editor. */
	public void itemChanged(EditField field) {
	}

	/** Called when an item is fired. */
	public void onItemAction(Widget item) {
	}

	/**
	 * Returns graphics context of the most recent screen repaint (this context
	 * is valid after screen drawing operation).
	 */
	public final GfxContext getGraphics() {
		return graphics;
	}

	/** Returns whether the screen is locked. */
	public final synchronized boolean isLocked() {
		return locked;
	}

	/** Locks/unlocks screen. */
	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	public final void handleRepeat(int keyCode) {
		// Held UP or DOWN runs five steps with the screen locked, then paints once; other keys are
		// ignored.
		switch (AppDisplay.getCanvas().getGameAction(keyCode)) {
		case Canvas.DOWN:
		case Canvas.UP:
			locked = true;
			for (int i = 0; i < 5; i++) {
				handleKey(keyCode);
			}
			locked = false;
			requestRepaint();
			break;
		default:
			break;
		}
	}

	private void markDirtyIn(int[] range) {
		// Screen items are stacked from the header's bottom starting at firstVisible, and each one
		// overlapping range is marked; then the children and an active focused menu are checked.
		int topHeight = 0;
		topHeight = header.getPreferredHeight(graphics);
		for (int index = firstVisible; index < getItems().size(); index++) {
			final Widget item = (Widget) getItems().elementAt(index);
			topHeight = markItemDirty(item, range, topHeight);
		}

		final Enumeration/*<Menu>*/ children1 = children.elements();
		while (children1.hasMoreElements()) {
			final Menu child = (Menu) children1.nextElement();
			markChildDirty(child, range);
		}

		if (focused != null && focused.active) {
			markChildDirty(focused, range);
		}
	}

	private int markItemDirty(Widget item, final int[] range, int topHeight) {
		final int itemWidth = width;
		// The item spans the full width from topHeight to topHeight plus its height, and that
		// bottom is returned as the next top: top 30 and height 40 give {0, 30, width, 70} and
		// return 70.
		final int[] itemRange = new int[] { 0, topHeight, itemWidth, topHeight = topHeight + item.getPreferredHeight(graphics) };
		if (intersects(range, itemRange)) {
			item.setVisible(true);
		}

		return topHeight;
	}

	private static boolean intersects(int[] aRange, int[] bRange) {
		final int x1 = aRange[0];
		final int y1 = aRange[1];
		final int w1 = aRange[2];
		final int h1 = aRange[3];

		final int x2 = bRange[0];
		final int y2 = bRange[1];
		final int w2 = bRange[2];
		final int h2 = bRange[3];

		// Both arrays are {left, top, right, bottom}, and touching edges count as overlap: {0, 30,
		// 240, 70} meets {20, 70, 200, 120}, but not {20, 71, 200, 120}.
		return w2 >= x1 && w1 >= x2 && h2 >= y1 && h1 >= y2;
	}

	/**
	 * Marks items, the focused menu and children other than
	 * <em>itemToIgnore</em> for repaint where they intersect
	 * <em>intersectingRange</em>, a bounding box within this screen.
	 */
	public final void paintAllExcept(final Menu itemToIgnore, final int[] intersectingRange) {
		final GfxContext graphics = this.graphics;

		final int oldClipWidth = graphics.graphics.getClipWidth();
		final int oldClipHeight = graphics.graphics.getClipHeight();
		final int oldClipX = graphics.graphics.getClipX();
		final int oldClipY = graphics.graphics.getClipY();
		// The clip is opened to the full screen while heights are measured, and the saved clip is
		// restored at the end.
		graphics.setClip(0, 0, AppDisplay.getCanvas().getWidth(), AppDisplay.getCanvas().getScreenHeight());

		int topHeight = 0;
		topHeight = header.getPreferredHeight(graphics);
		for (int i = firstVisible; i < items.size(); i++) {
			final Widget item = (Widget) getItems().elementAt(i);
			topHeight = markItemDirty(item, intersectingRange, topHeight);
		}

		if (focused != null && focused != itemToIgnore && focused.active) {
			markChildDirty(focused, intersectingRange);
		}

		final Enumeration/*<Menu>*/ children1 = children.elements();
		while (children1.hasMoreElements()) {
			final Menu child = (Menu) children1.nextElement();
			if (child != itemToIgnore) {
				markChildDirty(child, intersectingRange);
			}
		}

		graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	private void markChildDirty(final Menu child, final int[] intersectingRange) {
		// Same box as removeChild uses: origin at the menu's scroll position, extended by its slot
		// width and preferred height.
		final int[] childRange = new int[]
			{
				child.scrollX,
				child.scrollY,
				child.scrollX + child.getSlot(),
				child.scrollY + child.getPreferredHeight(graphics) 
			};
		if (intersects(intersectingRange, childRange)) {
			child.setVisible(true);
		}
	}

	public final void setVisible(boolean visible) {
		// Children and the focused menu take the given flag, but the header and footer are always
		// marked visible; the recent list is emptied and dirty forces the items to be redrawn.
		super.setVisible(visible);
		Enumeration/*<Widget>*/ items = children.elements();
		while (items.hasMoreElements()) {
			((Widget) items.nextElement()).setVisible(visible);
		}
		if (focused != null) {
			focused.setVisible(visible);
		}
		header.setVisible(true);
		footer.setVisible(true);
		recentItems.removeAllElements();
		dirty = true;
	}

	public final void selectItem(int index) {
		super.selectItem(index);
		// Selecting past the window stretches lastVisible to include the selected item.
		if (index > lastVisible) {
			lastVisible = index;
		}
	}

	public final void pushRecent(Widget item) {
		// Removing first keeps each widget in the list once, with the newest at index 0.
		removeRecent(item);
		recentItems.insertElementAt(item, 0);
	}

	public final void removeRecent(Widget item) {
		recentItems.removeElement(item);
	}

	public final Vector/*<Widget>*/ getRecentItems() {
		return recentItems;
	}

	public final Vector/*<Menu>*/ getChildren() {
		return children;
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public static MenuScreen getInstance() {
		// Always returns null.
		return null;
	}

	/** Sets right header icon. */
	public final void setRightHeaderStyle(PixelImage style) {
		((Label) header.items[2]).setIcon(style);
	}

	/** Sets left header icon. */
	public final void setLeftHeaderStyle(PixelImage style) {
		((Label) header.items[0]).setIcon(style);
	}

	public final int getPreferredHeight(GfxContext graphics) {
		// Measuring moves the origin and narrows the clip, so the original translation and clip
		// are saved and restored afterwards.
		final int oldClipY = graphics.graphics.getClipY();
		final int oldClipX = graphics.graphics.getClipX();
		final int oldClipHeight = graphics.graphics.getClipHeight();
		final int oldClipWidth = graphics.graphics.getClipWidth();
		final int oldTranslateX = graphics.graphics.getTranslateX();
		final int oldTranslateY = graphics.graphics.getTranslateY();
		int height = oldClipHeight;

		/* Sum up the heights of all items. */
		contentHeight = 0;
		final Enumeration/*<Widget>*/ items = this.items.elements();
		while (items.hasMoreElements()) {
			final Widget item = (Widget) items.nextElement();
			// Each item is measured with the clip height set to the space left and the origin
			// moved below the previous items.
			graphics.setClip(0, 0, 0, height);
			int itemHeight = item.getPreferredHeight(graphics);
			graphics.translate(0, itemHeight);
			height -= itemHeight;
			contentHeight += itemHeight;
		}

		/* Revert clipping area. */
		graphics.translate(
			oldTranslateX - graphics.graphics.getTranslateX(),
			oldTranslateY - graphics.graphics.getTranslateY());
		graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);

		// The result, also kept in contentHeight, is at least the original clip height: items of
		// 100 and 100 in a 270 clip give 270.
		if (contentHeight < oldClipHeight) {
			contentHeight = oldClipHeight;
		}

		return contentHeight;
	}

	/**
	 * Marks the screen dirty and visible, forcing a repaint.
	 */
	public void invalidate(int width, int height) {
		// The given size is not used; the screen is simply marked to be redrawn in full.
		dirty = true;
		setVisible(true);
	}

	protected final void scrollBy(int offset) {
		// Scrolling goes to an active focused menu, then to the topmost child, and only otherwise
		// moves the screen's own list.
		if (focused != null && focused.active) {
			focused.scrollBy(offset);
			return;
		} else if (children.size() > 0) {
			final Menu child = (Menu) children.elementAt(children.size() - 1);
			child.scrollBy(offset);
			return;
		}
		scrollOffset += offset;
		/* Scroll up. */
		if (scrollOffset > 0) {
			// scrollOffset is never positive; 0 means the top.
			scrollOffset = 0;
		}

		final GfxContext graphics = this.graphics;
		final int headerHeight = header.getPreferredHeight(graphics);
		final int footerHeight = footer.getPreferredHeight(graphics);
		final int screenHeight = AppDisplay.getCanvas().getScreenHeight() - headerHeight - footerHeight - 1;
		/* Scroll down (contentHeight must be well sized). */
		if (contentHeight <= screenHeight) {
			scrollOffset = 0;
		} else if (contentHeight + scrollOffset <= screenHeight) {
			scrollOffset = screenHeight - contentHeight;
		}
	}
}
