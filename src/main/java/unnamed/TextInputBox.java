/*
 * Wraps a platform TextBox created from the given title, text, size and constraints, forwarding
 * commands and a command listener to it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextBox;

public final class TextInputBox
{
	private CommandListener listener;
	public TextBox box = null;

	public TextInputBox(final String title, final String initialText, final int maxSize, final int constraints)
	{
		this.box = new TextBox(title, initialText, maxSize, constraints);
	}

	public final void addCommand(final Command cmd)
	{
		this.box.addCommand(cmd);
	}

	/**
	 * The listener is also kept in a field.
	 */
	public final void setCommandListener(final CommandListener cmd)
	{
		this.listener = cmd;
		this.box.setCommandListener(this.listener);
	}
}
