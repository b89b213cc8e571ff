package unnamed;

import java.util.TimerTask;

/**
 * Timer task that hands the menu screen back to the display.
 */
final class DelayedCall
extends TimerTask {

    private final AppDisplay owner;

    private final MenuScreen item;

    /**
     * Constructor.
     *
     * @param _owner display to call back
     * @param _item menu screen passed to the display
     */
    DelayedCall(final AppDisplay _owner,
            final MenuScreen _item) {
        super();

        this.owner = _owner;
        this.item = _item;
    }

    /**
     * @see java.util.TimerTask#run()
     */
    public final void run() {
        // Runs on the Timer's thread; the owner and screen are fixed at construction, and a
        // TimerTask can be scheduled only once.
        AppDisplay.runDelayed(this.owner, this.item);
    }
}
