/*
 * Drives the upload form through key presses, as a user would. One test opens a video in
 * FileBrowser, types a title and a description into the emulator's TextBox and sends them, then
 * checks the bytes and fields the server kept. Others check that Cancel in the editor keeps the
 * old text and that 128 characters fit. They also check that a token the server never handed out,
 * a missing file and an unreachable proxy each give their own alert. The class never calls
 * Phone.start; it reads Phone.home and Phone.server, which must be set by then, and uses
 * BrowseTest's helpers to reach the browser.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Name order runs editField, then refusedToken, then uploadAVideo last, so the upload test finds
 * only the one folder its own upload made.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UploadTest {

    /** Types a text into the phone's text box that FIRE on the focused field opens, then its OK or Cancel command. */
    static TextBox type(String text, boolean ok) throws Exception {
        // FIRE on a focused field opens the TextBox; typing waits until it is current.
        Phone.key(Phone.FIRE);
        Phone.waitFor("the text box", () -> Phone.current() instanceof TextBox);
        TextBox box = (TextBox) Phone.current();
        box.setString(text);
        // The commands are read by reflection from Displayable's non-public getCommands; each one
        // of the wanted type is fired through the display access as if picked on the phone.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector) commands.invoke(box)) {
            if (((Command) command).getCommandType() == (ok ? Command.OK : Command.CANCEL)) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) command, box);
            }
        }
        // Either command closes the editor back to the canvas; the box is returned so a caller can
        // read its limits.
        Phone.waitFor("the canvas", () -> Phone.current() == AppDisplay.getCanvas());
        return box;
    }

    @Test
    public void uploadAVideoWithItsTitleAndDescription() throws Exception {
        FileBrowser browser = BrowseTest.open();
        BrowseTest.waitForListing(browser, "c/");
        // FIRE opens c/, then videos/ and then clip.3gp, whose FIRE shows an action menu as the
        // browser's one child; DOWN and FIRE then choose the entry below the first.
        Phone.key(Phone.FIRE);
        BrowseTest.waitForListing(browser, "videos/");
        BrowseTest.focus(browser, "videos/");
        Phone.key(Phone.FIRE);
        BrowseTest.waitForListing(browser, "clip.3gp");
        BrowseTest.focus(browser, "clip.3gp");
        Phone.key(Phone.FIRE);
        Phone.waitFor("the action menu", () -> browser.getChildren().size() == 1);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the upload form", () -> AppDisplay.getCanvas().getCurrentScreen() instanceof UploadScreen);
        UploadScreen form = UploadScreen.getInstance();
        // The title field starts with the file name.
        assertEquals("clip.3gp", form.titleField.getText());

        type("Holiday at sea", true);
        // DOWN moves the focus from the title to the description before the second edit.
        Phone.key(Phone.DOWN);
        type("Waves, gulls", true);
        assertEquals("Holiday at sea", form.titleField.getText());
        assertEquals("Waves, gulls", form.descriptionField.getText());

        Phone.key(Phone.RIGHT_SOFT);
        // RIGHT_SOFT sends the upload; after the alert the browser is the current screen again.
        assertEquals(Phone.text(28) + "/" + Phone.text(30), Phone.alert());
        assertEquals(browser, AppDisplay.getCanvas().getCurrentScreen());

        // Each accepted upload is one folder in the server's data folder, holding source and
        // video.json, and its source must match the emulated file byte for byte.
        File[] uploads = new File(Phone.home, "stand-in-data").listFiles();
        assertEquals(1, uploads.length);
        assertArrayEquals(Files.readAllBytes(new File(Phone.home, ".microemulator/filesystem/c/videos/clip.3gp").toPath()),
                Files.readAllBytes(new File(uploads[0], "source").toPath()));
        JSONObject video = new JSONObject(new String(Files.readAllBytes(new File(uploads[0], "video.json").toPath()), "UTF-8"));
        assertEquals("Holiday at sea", video.getString("title"));
        assertEquals("Waves, gulls", video.getString("description"));
    }

    @Test
    public void editFieldTakesTheEditorsTextOnOkOnly() throws Exception {
        BrowseTest.open();
        UploadScreen form = UploadScreen.getInstance();
        // The form is filled by its setters and shown directly, without the browser's menus.
        form.setDirectory("c/videos/");
        form.setFileName("clip.3gp");
        AppDisplay.getCanvas().show(form);
        Phone.waitFor("the upload form", () -> AppDisplay.getCanvas().getCurrentScreen() == form);

        // On Cancel the field keeps clip.3gp, and the returned box still reports its maximum size.
        TextBox box = type("not kept", false);
        assertEquals("clip.3gp", form.titleField.getText());
        assertEquals("the title is at most maxChars long", 128, box.getMaxSize());
        // Appending 8 characters until the length reaches 128 gives exactly 16 * 8 = 128, the
        // limit, which must be kept whole.
        StringBuffer longest = new StringBuffer();
        while (longest.length() < 128) {
            longest.append("abcdefgh");
        }
        type(longest.toString(), true);
        assertEquals(longest.toString(), form.titleField.getText());
        AppDisplay.getCanvas().close(form);
    }

    @Test
    public void refusedTokenMissingFileAndNoConnection() throws Exception {
        BrowseTest.open();
        UploadScreen form = UploadScreen.getInstance();
        form.setDirectory("c/videos/");
        // The saved token is put back after the refused case, so the later cases and the upload
        // test use a linked token again.
        String token = PluginConnection.getAccessToken();
        // The server knows no such token and answers 400 with an OAuth error, which shows as this
        // alert.
        RmsCredentialStore.saveAccessKey("SQ|not-handed-out");
        form.setFileName("clip.3gp");
        form.run();
        assertEquals(Phone.text(31) + "/" + Phone.text(32), Phone.alert());
        RmsCredentialStore.saveAccessKey(token);

        form.setFileName("gone.3gp");
        form.run();
        assertEquals(Phone.text(17) + "/" + Phone.text(22), Phone.alert());

        // Closing the socket at once leaves its port with nothing listening, so the proxied
        // connection is refused; the proxy goes back to server's port after the check.
        try (ServerSocket socket = new ServerSocket(0)) {
            Phone.useProxy(socket.getLocalPort());
        }
        form.setFileName("clip.3gp");
        form.run();
        assertEquals(Phone.text(11) + "/" + Phone.text(13), Phone.alert());
        Phone.useProxy(Phone.server.getPort());
        // The data folder may not exist yet, and then list() is null.
        assertTrue(new File(Phone.home, "stand-in-data").list() == null
                || new File(Phone.home, "stand-in-data").list().length <= 1);
    }
}
