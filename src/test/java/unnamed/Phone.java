/*
 * Runs the FBUploader MIDlet in MicroEmulator's Headless front end inside the test JVM and gives
 * the test classes ways to drive and watch it. start points user.home at a fresh temporary folder
 * and makes .microemulator/filesystem/c under it. When asked, it also starts a StandInServer
 * there, makes it the HTTP and HTTPS proxy and makes its PKCS12 key store the trust store, all
 * before Headless.main runs. The static home and server fields keep these for the tests, and get
 * and link need server, so they work only after start(true). key sends key codes through
 * MIDletBridge, current and alert read the display, and every wait polls a Condition through
 * waitFor.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import facebook.FBUploader;
import standin.StandInServer;

/**
 * Test helper: the MIDlet in Headless MicroEmulator inside the test's JVM,
 * with a user.home of its own and, where asked, the stand-in server as its proxy.
 */
final class Phone {

    /**
     * Key codes handed to key(), which passes them to the emulator's display as presses.
     */
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int UP = -1;
    static final int DOWN = -2;

    /**
     * Set by start; server stays null when the MIDlet was started without one.
     */
    static File home;
    static StandInServer server;

    /**
     * Polled by waitFor; an exception from holds ends the wait and reaches the caller.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    private Phone() {
    }

    /** Starts the MIDlet; with a server, the stand-in answers its requests. */
    static void start(boolean withServer) throws Exception {
        // While the MIDlet runs, a later call returns at once, so its withServer argument then has
        // no effect.
        if (FBUploader.instance != null) {
            return;
        }
        home = Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath());
        new File(home, ".microemulator/filesystem/c").mkdirs();
        if (withServer) {
            // Port 0 lets the system choose a free port, which getPort then reports for the proxy
            // settings.
            server = new StandInServer(0, new File(home, "stand-in-data"));
            useProxy(server.getPort());
            System.setProperty("javax.net.ssl.trustStore", StandInServer.keyStore(new File(home, "stand-in-data")).getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", StandInServer.KEYSTORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        Headless.main(new String[] { "--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem",
                "facebook.FBUploader" });
        // start returns only once the canvas shows HomeScreen, or throws after waitFor's 20 s
        // limit.
        waitFor("the home screen", () -> AppDisplay.getCanvas() != null
                && AppDisplay.getCanvas().getCurrentScreen() instanceof HomeScreen);
    }

    static void useProxy(int port) {
        // Both schemes get the same port; UploadTest points them at a closed port and then back at
        // server.
        for (String scheme : new String[] { "http", "https" }) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
    }

    /** Waits for the status check: the home screen shows its two panels. */
    static HomeScreen home() throws Exception {
        HomeScreen home = HomeScreen.getInstance();
        waitFor("the panels", () -> home.containsItem(home.contentBox));
        return home;
    }

    /** Links the device at the stand-in as the phone's browser would, then checks the status again. */
    static HomeScreen link() throws Exception {
        HomeScreen home = home();
        // Plays the browser's part and throws AssertionError on any status but 200;
        // RefreshStatusTask then runs on this thread, so the link shows before link returns.
        assertStatus(200, get("http://apps.example/uploader/connect?p=j2me&di=" + PluginConnection.getBase64Udid()));
        new RefreshStatusTask(home).run();
        return home;
    }

    static int get(String url) throws Exception {
        // The proxy is given per connection, so this reaches server whatever the proxy properties
        // hold at the moment.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort())));
        int status = c.getResponseCode();
        // Statuses of 400 and up carry their body on the error stream, which can be null; either
        // body is read to its end and closed.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            while (in != null && in.read() >= 0) {
                // drain
            }
        }
        return status;
    }

    private static void assertStatus(int expected, int status) {
        if (expected != status) {
            throw new AssertionError("HTTP " + status);
        }
    }

    static void key(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        // The pause gives the MIDlet time to handle the key before the next press or check.
        Thread.sleep(150);
    }

    static Displayable current() {
        return Display.getDisplay(FBUploader.instance).getCurrent();
    }

    /** Waits for an alert and answers its title and text; the canvas shows again. */
    static String alert() throws Exception {
        waitFor("an alert", () -> current() instanceof Alert);
        Alert alert = (Alert) current();
        // Showing null leaves the alert; the next wait makes sure the canvas is current again
        // before returning.
        AppDisplay.show((Displayable) null);
        waitFor("the canvas", () -> current() == AppDisplay.getCanvas());
        return alert.getTitle() + "/" + alert.getString();
    }

    static String text(int id) {
        return LocalizedStrings.current().getString(id);
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // The condition is tested again after each 50 ms sleep before the time is checked, so one
        // that comes true at the limit still passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
