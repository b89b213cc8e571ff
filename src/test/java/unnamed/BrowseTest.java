/*
 * JUnit tests of the file browser on the emulated phone. open starts the app, links it if the
 * token is short, writes a videos folder with a sub folder, a short 3gp file, a text file and an
 * empty mp4, then brings up the browser. The tests drive the browser with key presses or direct
 * calls, and wait until a listing has settled before checking its captions. The last test also
 * checks the video-file helpers and the record that saves the current folder. Methods run in
 * ascending name order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowseTest {

    static FileBrowser open() throws Exception {
        Phone.start(true);
        // A token of 10 characters or fewer counts as not linked. The unlinked token that LinkTest
        // asserts, "0|0-0|0", has 7.
        if (PluginConnection.getAccessToken().length() <= 10) {
            Phone.link();
        }
        File videos = new File(Phone.home, ".microemulator/filesystem/c/videos");
        new File(videos, "sub").mkdirs();
        Files.write(new File(videos, "clip.3gp").toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
        Files.write(new File(videos, "notes.txt").toPath(), "notes".getBytes());
        // clip.3gp gets a few bytes of content while empty.mp4 gets none, so showFile can be tried
        // on both.
        Files.write(new File(videos, "empty.mp4").toPath(), new byte[0]);
        // Fire is sent only when the browser is not already on top, so each test can call open
        // again.
        if (!(AppDisplay.getCanvas().getCurrentScreen() instanceof FileBrowser)) {
            Phone.key(Phone.FIRE);
        }
        Phone.waitFor("the browser", () -> AppDisplay.getCanvas().getCurrentScreen() instanceof FileBrowser);
        return FileBrowser.getInstance();
    }

    static Vector captions(FileBrowser browser) {
        Vector captions = new Vector();
        for (int i = 0; i < browser.getItems().size(); i++) {
            Object item = browser.getItems().elementAt(i);
            if (item instanceof Label) {
                captions.addElement(((Label) item).getCaption());
            }
        }
        return captions;
    }

    static void waitForListing(FileBrowser browser, String entry) throws Exception {
        // Waits until the browser has lowered locked and the caption is present, so a listing that
        // is still being built is never read.
        Phone.waitFor("a listing with " + entry, () -> !browser.locked && captions(browser).contains(entry));
    }

    /** Moves the focus down to the entry with that caption. */
    static void focus(FileBrowser browser, String caption) throws Exception {
        // Presses Down at most ten times, and the assert below fails if the caption was never
        // reached.
        for (int i = 0; i < 10 && !caption.equals(((Label) browser.getComponent()).getCaption()); i++) {
            Phone.key(Phone.DOWN);
        }
        assertEquals(caption, ((Label) browser.getComponent()).getCaption());
    }

    @Test
    public void browseFoldersRememberTheLastAndViewAVideo() throws Exception {
        FileBrowser browser = open();
        waitForListing(browser, "c/");
        assertEquals("c/", ((Label) browser.getComponent()).getCaption());
        Phone.key(Phone.FIRE);
        waitForListing(browser, "videos/");
        // Inside a folder the first entry is "..", and folder names end with a slash.
        assertEquals("..", captions(browser).elementAt(0));
        focus(browser, "videos/");
        Phone.key(Phone.FIRE);
        waitForListing(browser, "clip.3gp");
        assertTrue(captions(browser).containsAll(java.util.Arrays.asList("..", "sub/", "clip.3gp", "notes.txt")));

        // enter a folder and leave it by ..
        focus(browser, "sub/");
        Phone.key(Phone.FIRE);
        // The empty sub folder lists only "..", so the next Fire goes back up to videos.
        Phone.waitFor("the empty folder", () -> !browser.locked && captions(browser).size() == 1);
        Phone.key(Phone.FIRE);
        waitForListing(browser, "clip.3gp");

        // the folder is remembered: Back, then Browse opens it again
        PersistentString saved = new PersistentString();
        saved.load();
        // Entering c/videos/ saved that folder as the remembered one.
        assertEquals("c/videos/", saved.value);
        // Right soft then Fire leave the browser for the home screen, and Fire there opens the
        // same browser instance at the saved folder.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the home screen", () -> AppDisplay.getCanvas().getCurrentScreen() instanceof HomeScreen);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the browser", () -> AppDisplay.getCanvas().getCurrentScreen() == browser);
        waitForListing(browser, "clip.3gp");

        // View: the action menu, then the video canvas; a key returns
        focus(browser, "clip.3gp");
        Phone.key(Phone.FIRE);
        // Fire on a file opens one child menu. Its items are the file name, text 24 and text 29.
        Phone.waitFor("the action menu", () -> browser.getChildren().size() == 1);
        Vector actions = ((Menu) browser.getChildren().elementAt(0)).getItems();
        assertEquals("clip.3gp", ((Label) actions.elementAt(0)).getCaption());
        assertEquals(Phone.text(24), ((Label) actions.elementAt(1)).getCaption());
        assertEquals(Phone.text(29), ((Label) actions.elementAt(2)).getCaption());
        // Fire in the action menu reaches the video canvas, and any key there returns to the
        // canvas with the browser still on top.
        Phone.key(Phone.FIRE);
        Phone.waitFor("the video canvas", () -> Phone.current() instanceof VideoCanvas);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the browser again", () -> Phone.current() == AppDisplay.getCanvas());
        assertEquals(browser, AppDisplay.getCanvas().getCurrentScreen());
    }

    @Test
    public void changeDirAndTheMissingFolderFallBackToTheRoots() throws Exception {
        FileBrowser browser = open();
        // Calling onShow directly lists the saved folder again, and that listing begins with "..".
        browser.onShow();
        waitForListing(browser, "..");
        browser.changeDir("..");
        waitForListing(browser, "videos/");
        browser.changeDir("..");
        waitForListing(browser, "c/");
        // Going up from the roots changes nothing, and only "c/" is listed.
        browser.changeDir("..");
        assertEquals("the root has no parent", 1, captions(browser).size());
        assertEquals("c/", captions(browser).elementAt(0));

        // A saved folder that no longer exists falls back to the roots on the next onShow.
        PersistentString.instance.value = "c/gone/";
        assertTrue(PersistentString.instance.save());
        browser.onShow();
        waitForListing(browser, "c/");
    }

    @Test
    public void showFileAlertsForAGoneFileAndAVideoItCannotPlay() throws Exception {
        FileBrowser browser = open();
        browser.changeDir("c/");
        browser.changeDir("videos/");
        waitForListing(browser, "clip.3gp");
        browser.showFile("gone.3gp");
        // A file that does not exist gives an alert with title 17 and text 22, and the empty mp4
        // gives one with title 11 and text 23.
        assertEquals(Phone.text(17) + "/" + Phone.text(22), Phone.alert());
        browser.showFile("empty.mp4");
        assertEquals(Phone.text(11) + "/" + Phone.text(23), Phone.alert());
    }

    @Test
    public void videoFilesTheirTypesAndTheSavedRecord() throws Exception {
        // isVideoFile ignores case and accepts the 3gp, mpg, avi and mp4 extensions.
        assertTrue(StringUtil.isVideoFile("CLIP.3GP"));
        assertTrue(StringUtil.isVideoFile("a.mpg") && StringUtil.isVideoFile("a.avi") && StringUtil.isVideoFile("a.mp4"));
        assertFalse(StringUtil.isVideoFile("notes.txt"));
        assertEquals("video/3gpp", StringUtil.getMimeType("clip.3gpp"));
        // getMimeType looks only at the extension, in any case, even inside a full file URL, and
        // gives "" for one it does not know.
        assertEquals("video/x-msvideo", StringUtil.getMimeType("file:///c/videos/a.AVI"));
        assertEquals("video/mpeg4", StringUtil.getMimeType("a.mp4"));
        assertEquals("", StringUtil.getMimeType("notes.txt"));

        Phone.start(false);
        PersistentString record = new PersistentString();
        record.value = "c/x/";
        // save fails until load has run once on the record.
        assertFalse("nothing is saved before a load", record.save());
        record.load();
        record.value = "c/y/";
        assertTrue(record.save());
        PersistentString again = new PersistentString();
        again.load();
        // A fresh record reads back the value saved by the other one.
        assertEquals("c/y/", again.value);
    }
}
