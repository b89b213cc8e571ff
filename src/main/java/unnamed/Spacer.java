/*
 * Empty widget of fixed height that fills it with foregroundColor, or draws nothing when the
 * colour is -2.
 */
package unnamed;

public final class Spacer extends Widget {
	
	public Spacer(int preferredWidth) {
		this.height = preferredWidth;
	}

	public Spacer() {
		height = 20;
		setForegroundColor(-2);
	}

	protected final void paint(GfxContext gc, int width, int height) {
		// Do not render
		if (foregroundColor == -2)
			return;
		
		gc.setColor((foregroundColor >= 0) ? foregroundColor : 0);
		gc.fillRect(0, 0, width, this.height);
	}
}
