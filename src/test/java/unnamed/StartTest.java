/*
 * Runs the whole life of the MIDlet in one test. It starts with the server, checks the splash
 * delay, the home screen's captions, its menu and its soft keys, and then the alert shown when the
 * FileConnection version property is missing. It ends by choosing Exit from the menu, which must
 * end the MIDlet and leave the settings store closed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import facebook.FBUploader;

public class StartTest {

    @Test
    public void startsWithTheSplashThenTheHomeScreenAndExitEndsTheMidlet() throws Exception {
        long started = System.currentTimeMillis();
        Phone.start(true);
        // start returns only once HomeScreen shows, so the elapsed time includes the splash.
        assertTrue("the splash shows about 2 s", System.currentTimeMillis() - started >= 1500);
        HomeScreen home = Phone.home();
        assertEquals("Video Uploader", home.getTitle());
        assertEquals(Phone.text(14), home.connectPanel.getCaption());

        Vector menu = home.getFocus().getItems();
        assertEquals(Phone.text(10), ((Label) menu.elementAt(0)).getCaption());
        assertEquals(Phone.text(41), ((Label) menu.elementAt(1)).getCaption());
        assertEquals(Phone.text(6), ((Label) menu.elementAt(2)).getCaption());
        Phone.waitFor("the soft keys", () -> Phone.text(4).equals(home.rightKeyLabel.getCaption())
                && Phone.text(14).equals(home.leftKeyLabel.getCaption()));

        // on a phone without FileConnection the start warns
        String version = System.clearProperty("microedition.io.file.FileConnection.version");
        HomeScreen.checkFileConnectionApi();
        System.setProperty("microedition.io.file.FileConnection.version", version);
        assertEquals(Phone.text(11) + "/" + Phone.text(16), Phone.alert());

        // the menu opens on the right soft key; Exit is its last item
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(home.getFocus().isActive());
        // The test relies on one UP from where the menu opens reaching Exit.
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the end of the MIDlet", () -> FBUploader.instance == null);
        assertFalse("destroyApp closed the settings store", Session.current().close());
    }
}
