/*
 * Shows a bold caption above a boxed preview of a text value that is held in a PagedMenu, and
 * opens a TextInputBox when a digit or fire key is pressed on an editable field. While painting,
 * the preview is masked for passwords or cut to fit with "...", and the full text is put back
 * afterwards. When the user picks OK, commandAction copies the box's string back into the
 * PagedMenu and notifies the listener. Height is built from the PagedMenu, the label and fixed
 * margins, capped by maxHeight; expand and collapse resize the field to show several wrapped
 * lines.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

/**
 * Registers itself as the command listener of the editor it opens, so that editor's OK and Cancel
 * commands arrive in commandAction.
 */
public class EditField extends Widget implements CommandListener {

	/**
	 * Child widget that both stores the text and renders the value box; getText reads straight
	 * from it.
	 */
	private PagedMenu textBinding;
	/**
	 * Upper bound on this field's height; 0 means no cap, because getPreferredHeight only clamps
	 * when maxHeight > 0.
	 */
	private int maxHeight = 0;
	/**
	 * Set only by a fire press on an expanded, read-only, overflowing field; cleared by collapse
	 * and by setActive(false).
	 */
	private boolean editing = false;
	private boolean submitOnBack = true;
	private boolean submitOnOk = true;
	private Label label = new Label("");
	private int maxChars;
	
	private static LocalizedStrings strings;
	/**
	 * Shared by every EditField; each opening replaces it, and commandAction reads the string from
	 * whichever box was opened last.
	 */
	private static TextInputBox editor;
	private boolean expanded = false;
	private int flags;
	private int maxItemsShown = 4;
	private int minItems = 1;

	/**
	 * True when the TextField.UNEDITABLE bit is clear in flags.
	 */
	private boolean isEditable() {
		return ((flags & TextField.UNEDITABLE) <= 0) ? true : false;
	}

	private static Command okCommand;
	private static Command cancelCommand;
	
	static {
		okCommand = null;
		cancelCommand = null;
	}
	
	static {
		// Loads the cancel and OK captions from the current localized strings once, when the class
		// is loaded.
		strings = LocalizedStrings.current();
		String cancel = strings.getString(2).trim();
		String ok = strings.getString(9).trim();
		setCommandLabels(cancel, ok);
	}
	
	/**
	 * Creates new Command objects; commandAction compares commands by identity, and OK gets
	 * priority 1 ahead of cancel's 2.
	 */
	public static void setCommandLabels(String cancel, String ok) {
		if (Config.isRightToLeft()) {
			cancel = HebrewText.fixHebrewOrder(cancel);
			ok = HebrewText.fixHebrewOrder(ok);
		}
		cancelCommand = new Command(cancel, Command.CANCEL, 2);
		okCommand = new Command(ok, Command.OK, 1);
	}
	
	public EditField(String labelText, String textBinding) {
		label.setCaption((labelText == null) ? "" : labelText);
		// Wraps the caption 10 px narrower than the canvas.
		label.setWrapWidth(AppDisplay.getCanvas().getWidth()-10);
		
		// Label Font
		FontWrapper fnt = Config.defaultFont;
		FontWrapper labelFont = FontWrapper.createFont(fnt.getFace(), Font.STYLE_BOLD, fnt.getSize());
		label.font = labelFont;
		
		this.textBinding = new PagedMenu(this);
		this.textBinding.setParentOverride(this);
		this.textBinding.setText((textBinding == null) ? "" : textBinding);
		this.textBinding.setBackgroundColor(Config.inputBackground);
		// Caps both the editor's input length and the truncation applied to the returned string in
		// commandAction.
		maxChars = 128;
		flags = 1;
		
		// Make focusable
		this.setFocusable(true);
		this.textBinding.setFocusable(true);
		
		super.repaintNeeded = true;
		// Initial height is one font line plus 2 px padding plus a 7 px frame, e.g. a 12 px font
		// gives 21; the label is added only when there is a screen to measure it with.
		int height = Config.defaultFont.getHeight() + 2 + 7;
		MenuScreen screen = AppDisplay.getCanvas().getCurrentScreen();
		if (labelText != null && labelText.length() > 0 && screen != null) {
			GfxContext gc = screen.getGraphics();
			height += label.getPreferredHeight(gc);
		}
		setMaxHeight(height);
	}
	
	public final Label getLabel() {
		return label;
	}
	
	public final String getText() {
		return textBinding.getText();
	}

	protected final void paint(GfxContext gc, int width, int height) {
		super.width = width;
		FontWrapper oldFont = gc.font;
		
		int oldColor = gc.graphics.getColor();
		FontWrapper labelFont = FontWrapper.createFont(oldFont.getFace(), Font.STYLE_PLAIN, oldFont.getSize());
		
		gc.setColor((super.backgroundColor >= 0) ? super.backgroundColor : Config.defaultBackground);

		int clipH = height;
		int pref = getPreferredHeight(gc);
		int freeSpace = clipH - pref;
		
		// Centers the content vertically, e.g. height 40 and preferred 30 give y = 4; a negative
		// result clamps to 0, and the strip above is filled.
		int y = freeSpace / 2 - 1;
		if (y < 0)
			y = 0;
			
		if (super.backgroundImage != null)
			paintBox(gc, 0, width, y);
		else if (super.backgroundColor != -2)
			gc.fillRect(0, 0, width, y);

		int h = label.getPreferredHeight(gc);
		if (label.isVisible()) {
			if (super.backgroundImage != null)
				paintBox(gc, y, width, h + 2);
			else if (super.backgroundColor != -2)
				gc.fillRect(0, y, width, h + 2);
			
			if (label.caption.length() > 0) {
				gc.translate(2, y + 1);
				label.render(gc, width, label.getPreferredHeight(gc));
				gc.translate(-2, -1 - y);
			}
			// Marking the label not visible keeps it from being redrawn until something calls
			// setVisible(true) again.
			label.setVisible(false);
		}
		
		if (textBinding.isVisible()) {
			textBinding.setVisible(true);
			gc.setFont(labelFont);
			// th is the text area height left after the 7 px frame and the label; bh and thh are
			// the box's top and bottom edges passed to drawBox.
			int th = super.height - 7 - h;
			int bh = h + 2 + y;
			
			int bw = width - 3 + 1;
			int thh = th + 3 + bh;
			
			if (super.backgroundImage != null)
				paintBox(gc, 2 + h, width, height - (2 + h));
			else {
				gc.fillRect(0, 2 + h, width, height - (2 + h));
				drawBox(gc, bh, bw, thh);
			}
			String text = textBinding.getText();
			// text keeps the real value so it can be restored after rendering the masked or
			// shortened copy.
			String text2 = text;
			if (!expanded) {
				if ((flags & TextField.PASSWORD) != 0 && text2 != null && text2.length() > 0) {
					text2 = "*******";
				}
	
				if (labelFont.stringWidth(text2) > width-9) {
					int i = 0;
					// Grows the prefix while prefix width plus the "..." width stays below width -
					// 9, then keeps one character less than the first prefix that failed.
					while (i < text2.length() && labelFont.substringWidth(text2, 0, i) + labelFont.stringWidth("...") < width - 9) {
						++i;
					}
					text2 = text2.substring(0, Math.max(i-1, 0)) + "...";
				}
				textBinding.setText(text2);
			}
			gc.translate(3, 4 + h + y);
			textBinding.render(gc, width - 6, th);
			
			listener.removeRecent(textBinding);
			listener.removeRecent(label);
			if (!expanded)
				textBinding.setText(text);
			gc.setFont(oldFont);
			gc.setColor(oldColor);
		}
	}

	private void paintBox(GfxContext gc, int y, int width, int height) {
		gc.drawRegion((super.isActive()) ? super.focusedImage : super.backgroundImage, 0, y, width, height, 0, y);
	}

	/**
	 * Recomputes from the children only while repaintNeeded is set; otherwise it reuses the cached
	 * height. A taller background image always forces its own height.
	 */
	public final int getPreferredHeight(GfxContext gc) {
		if (super.repaintNeeded) {
			super.height = textBinding.getPreferredHeight(gc) + 7;
			if (label.caption.length() > 0) {
				int h = label.getPreferredHeight(gc);
				super.height += h;
			}
				
			if (super.height > maxHeight && maxHeight > 0)
				super.height = maxHeight;
		}
		
		if (super.backgroundImage != null && super.backgroundImage.image.getHeight() > super.height) {
			super.height = super.backgroundImage.image.getHeight();
		}
		return super.height;
	}
	
	public final void setActive(boolean active) {
		super.setActive(active);
		textBinding.setActive(active);
		// Losing focus always ends read-only editing mode.
		if (!active)
			editing = false;
	}
	
	public final boolean isExpanded() {
		return expanded;
	}
	
	/**
	 * Sizes the field to the wrapped text. It uses width - 14, or canvas width - 24 when no width
	 * has been set. It shows between minItems and maxItemsShown lines, with no upper limit when
	 * the pointer can drag. For example, 3 lines in a 12 px font give 3 * 14 + 8 = 50 px, plus the
	 * label.
	 */
	private void expand() {
		expanded = true;
		if (expanded) {
			int maxWidth = width - 14;
			if (maxWidth < 0) {
				maxWidth = AppDisplay.getCanvas().getWidth() - 14 - 10;
			}
			Localizer layout = textBinding.selection;
			if (!layout.laidOut) {
				layout.layout(Config.defaultFont, maxWidth);
			
				// Buffer next items
				if (maxItemsShown > 0) {
					int max = maxItemsShown;
					if (AppDisplay.getCanvas().hasPointerMotionEvents())
						max = Integer.MAX_VALUE;
					for (int i = 0; i < layout.lineCount && i < max; i++)
						layout.lineAt(i);
				}
			}

			int itemCount = layout.lineCount;
			int max = maxItemsShown;
			if (AppDisplay.getCanvas().hasPointerMotionEvents()) {
				max = Integer.MAX_VALUE;
			}
			if (itemCount > max)
				itemCount = max;
			if (itemCount < minItems)
				itemCount = minItems;
			if (itemCount == 0)
				itemCount = 1; // Text input uses one item
			int height = itemCount * (Config.defaultFont.getHeight() + 2);
			height += 8;
			
			if (label.caption != null && label.caption.length() > 0) {
				GfxContext gc = AppDisplay.getCanvas().getCurrentScreen().getGraphics();
				height += label.getPreferredHeight(gc);
			}

			setMaxHeight(height);
			
			// Resets the layout after measuring it.
			layout.reset();
			
			setVisible(true);
			requestRepaint();
		}
	}

	public boolean handleKey(int keyCode) {
		// Bypass focus
		int action = AppDisplay.getCanvas().getGameAction(keyCode);
		// While read-only editing is active, fire leaves the mode when submitOnOk is set. Other
		// keys go to the text widget, and a key it does not consume leaves the mode only when both
		// submit flags are set.
		if (expanded && editing) {
			if (action == Canvas.FIRE) {
				if (submitOnOk)
					collapse();
				return true;
			}
			boolean consume = textBinding.handleKey(keyCode);
			if (!consume && submitOnBack && submitOnOk)
				collapse();
			return consume;
		}
		
		// Filter out keypresses
		int keyChar = -1;
		// Only the character codes '0' to '9' count as text keys; any other key opens nothing
		// unless it maps to FIRE.
		switch (keyCode) {
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				keyChar = keyCode;
				break;
			default:
				break;
		}
		if (keyChar != -1 || action == Canvas.FIRE) {
			// Fire on an expanded, read-only field whose text overflows enters editing mode, which
			// grows the field to fit every line.
			if (action == Canvas.FIRE && expanded && !editing && !isEditable() && textBinding.overflowing) {
				if (submitOnOk) {
					editing = true;
					textBinding.setActive(false);
					Localizer l = textBinding.selection;
					if (l.laidOut) {
						Localizer layout = textBinding.selection;
						int itemCount = layout.lineCount;
						FontWrapper normal = Config.defaultFont;
						GfxContext gc = listener.getGraphics();
						int labelWidth = label.getPreferredHeight(gc);
						
						// Needed height is lines * (font height + 2) + 12 + label height; it is
						// capped below at most at the container's height less the frame and label,
						// or, inside a Menu, at the screen height minus header, footer and 35 px.
						int newHeight = itemCount * (normal.getHeight() + 2);
						newHeight += 7 + 5;
						newHeight += labelWidth;
						
						int maxHeight = 0;
						if (!(itemContainer instanceof Menu)) {
							maxHeight = ((Widget)itemContainer).getPreferredHeight(gc);
							maxHeight -= 7;
							maxHeight -= label.getPreferredHeight(gc);
						} else {
							maxHeight = AppDisplay.getCanvas().getScreenHeight() - listener.header.getPreferredHeight(gc) - listener.footer.getPreferredHeight(gc);
							maxHeight -= 35;
						}
						
						if (newHeight > maxHeight) {
							newHeight = maxHeight;
						}
						setMaxHeight(newHeight);
					}
					setVisible(true);
					requestRepaint();
				}
				return true;
			}
			if (isEditable()) {
				String msg = label.caption;
				// Gives the input box a title of "_" when the field has no caption.
				if (msg.length() == 0)
					msg = "_";
				
				if (Config.isRightToLeft())
					msg = HebrewText.fixHebrewOrder(msg);
				
				editor = new TextInputBox(msg, textBinding.getText(), maxChars, flags);
				editor.addCommand(cancelCommand);
				editor.addCommand(okCommand);
				editor.setCommandListener(this);

				AppDisplay.show(editor.box);
				editor.setCommandListener(this);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Leaves editing mode and calls expand again, which shrinks the field back to at most
	 * maxItemsShown lines. It then moves container focus to the container's first item and back to
	 * this field.
	 */
	private void collapse() {
		editing = false;
		textBinding.setActive(true);
		expand();
		setVisible(true);
		
		if (itemContainer != null) {
			Widget first = (Widget) itemContainer.getItems().elementAt(0);
			itemContainer.setFocusedItem(first);
			requestRepaint();
			itemContainer.setFocusedItem(this);
		}
		requestRepaint();
	}

	/**
	 * Runs under the display lock. OK truncates to maxChars, stores the text, resizes an expanded
	 * field and calls itemChanged; OK and Cancel both close the editor by showing null. Any
	 * exception is dropped.
	 */
	public void commandAction(Command command, Displayable displayable) {
		try {
			synchronized (AppDisplay.getLock()) {
				if (command == okCommand) {
					String newValue = editor.box.getString();
					if (newValue.length() > maxChars)
						newValue = newValue.substring(0, maxChars);
					
					textBinding.setText(newValue);
					setVisible(true);
					if (expanded)
						expand();
					listener.itemChanged(this);
					AppDisplay.show((Displayable) null);
				} else if (command == cancelCommand) {
					AppDisplay.show((Displayable) null);
				}
				setVisible(true);
				requestRepaint();
			}
		} catch (Exception e) {
			// ignored
		}
	}
	
	/**
	 * The text widget is pinned 7 px shorter than the field to leave room for the frame, e.g. 50
	 * gives 43.
	 */
	private void setMaxHeight(int i) {
		maxHeight = i;
		textBinding.setPinnedIndex(maxHeight - 7);
	}
	
	public final void setSlot(int slot) {
		// A width change discards the current text layout so the text wraps again at the new
		// width.
		if (slot != super.width)
			textBinding.selection.reset();
		super.width = slot;
	}

	public final void setListener(MenuScreen listener) {
		super.listener = listener;
		textBinding.setListener(listener);
		label.setListener(listener);
	}
	
	public final void setItemContainer(ItemContainer container) {
		super.setItemContainer(container);
		textBinding.setItemContainer(container);
		label.setItemContainer(container);
	}
	
	public final void setVisible(boolean visible) {
		// repaintNeeded doubles as the visibility flag; isVisible is true if it or either child is
		// set.
		super.repaintNeeded = visible;
		textBinding.setVisible(visible);
		label.setVisible(visible);
	}
	
	public final boolean isVisible() {
		if (super.repaintNeeded || textBinding.isVisible() || label.isVisible())
			return true;
		return false;
	}

	public final void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		label.setBackgroundColor(color);
	}

	public final void setImages(PixelImage bg, PixelImage bgActive) {
		super.setImages(bg, bgActive);
		// Setting -2 on both children stops them filling their own background, so the field's
		// image shows through.
		label.setBackgroundColor(-2);
		textBinding.setBackgroundColor(-2);
	}
}
