/*
 * A full-screen canvas that is only ever painted black, shown while a player plays a video. The
 * caller sets the player and the screen to return to, and the first key press stops and closes the
 * player and puts that screen back on the display.
 */
package unnamed;

import facebook.FBUploader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

/**
 * Full-screen canvas a video plays on; any key stops the player and
 * returns to the screen it came from.
 */
public final class VideoCanvas extends Canvas {

    private Displayable returnScreen = null;
    private Player player = null;

    public VideoCanvas() {
        setFullScreenMode(true);
    }

    public final void setReturnScreen(Displayable screen) {
        returnScreen = screen;
    }

    public final void setPlayer(Player newPlayer) {
        player = newPlayer;
    }

    protected final void paint(Graphics g) {
        // Only clears the canvas to black; no video picture is drawn by this method.
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    protected final void keyPressed(int keyCode) {
        if (player != null) {
            try {
                // A failure to stop is swallowed, so close and the switch of screens still happen.
                player.stop();
            } catch (Exception e) {
                EmptyHooks.debug();
            }
            player.close();
            // Cleared so that later key presses only switch screens.
            player = null;
        }
        Display.getDisplay(FBUploader.instance).setCurrent(returnScreen);
    }
}
