/*
 * Runs for a ProgressBar while its mode is 2. Under the AppDisplay lock it adds 10 to progress,
 * wraps anything over 100 back to resetValue (110 becomes 10 by default) and requests a repaint.
 * An exception ends the tick quietly.
 */
package unnamed;

import java.util.TimerTask;

/**
 * Advances the progress bar animation on each tick.
 */
final class ProgressTicker extends TimerTask {
	/**
	 * @param progressMeter
	 */
	ProgressTicker(ProgressBar progressMeter)
	{
		this.owner = progressMeter;
	}


	public final void run()
	{
		if (this.owner.mode == 2) {
			synchronized (AppDisplay.getLock()) {
				try {
                    final ProgressBar bar = this.owner;
                    final int _prog = 0;
                    bar.progress += 10;

					if (this.owner.progress > 100)
						this.owner.progress = this.owner.resetValue;

					this.owner.repaintNeeded = true;
					this.owner.requestRepaint();
				} catch (Exception exceptionn) {
					return;
				}
			}
		}
	}


	private final ProgressBar owner;
}
