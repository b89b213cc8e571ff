/*
 * Timer callback that passes its splash screen to SplashScreen.restoreState on the timer's thread.
 */
package unnamed;

import java.util.TimerTask;

final class SplashTimerTask extends TimerTask {

    private final SplashScreen owner;

    SplashTimerTask(SplashScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        SplashScreen.restoreState(owner);
    }
}
