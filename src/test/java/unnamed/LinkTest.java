package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Random;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpExchange;

import facebook.FBUploader;
import standin.StandInServer;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LinkTest {

    /** The caption of the second panel: Login or Logout. */
    static String loginCaption(HomeScreen home) {
        // The panels are the second-to-last home item. The login panel is the second column of
        // their first row, and that column's second item holds the caption.
        RowLayout main = (RowLayout) home.getItems().elementAt(home.getItems().size() - 2);
        RowLayout boxes = (RowLayout) main.getItems().elementAt(0);
        return ((Label) ((ColumnLayout) boxes.getItems().elementAt(1)).getSecondItem()).getCaption();
    }

    @Test
    public void statusCheckLogoutAndLogin() throws Exception {
        Phone.start(true);
        HomeScreen home = Phone.home();
        String udid = RmsCredentialStore.getUdid();
        // The stored device id is 40 letters or digits.
        assertTrue(udid, udid.matches("[A-Za-z0-9]{40}"));
        // The app holds this token while it is not linked, and text 15 is then the caption of the
        // login panel.
        assertEquals("0|0-0|0", PluginConnection.getAccessToken());
        assertEquals(Phone.text(15), loginCaption(home));

        // the connect page links the device; the next status check brings its token
        home = Phone.link();
        assertTrue(PluginConnection.getAccessToken().length() > 10);
        assertEquals(Phone.text(39), loginCaption(home));

        // Logout: focus the second panel and fire it
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        // Logout shows an alert with title 19 and text 20, and puts the unlinked token back.
        assertEquals(Phone.text(19) + "/" + Phone.text(20), Phone.alert());
        assertEquals("0|0-0|0", PluginConnection.getAccessToken());
        assertEquals(Phone.text(15), loginCaption(home));

        // a phone that opens a URL without the MIDlet's exit keeps it running
        FBUploader.openUrl("http://apps.example/");
        assertTrue(FBUploader.instance != null);

        // Login hands the connect URL to the phone and quits
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        // Waits until the MIDlet has ended and its instance has been cleared.
        Phone.waitFor("the end of the MIDlet", () -> FBUploader.instance == null);
    }

    @Test
    public void errorAnswersOfTheHandshake() throws Exception {
        Phone.start(true);
        Phone.home();
        // Starts from the unlinked token, so the checks below can show that a failed handshake
        // leaves it unchanged.
        RmsCredentialStore.saveAccessKey("0|0-0|0");

        // Port 0 lets the server pick a free port, and every request gets a 200 HTML page instead
        // of JSON.
        StandInServer notJson = new StandInServer(0, new File(Phone.home, "stand-in-data")) {
            protected void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 200, "text/html", "<html>maintenance</html>");
            }
        };
        try {
            Phone.useProxy(notJson.getPort());
            // Even with status 200, a reply that is not JSON is reported as NETWORK_ERROR.
            assertEquals("NETWORK_ERROR", PluginConnection.doConnect());
        } finally {
            notJson.stop();
        }

        int closedPort;
        // Binding a socket and then closing it gives a port on which nothing listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Phone.useProxy(closedPort);
        assertEquals("NETWORK_ERROR", PluginConnection.doConnect());
        assertEquals("NETWORK_ERROR", PluginConnection.resetConnection());
        assertEquals("0|0-0|0", PluginConnection.getAccessToken());
        // Points the proxy back at the shared server so the other tests can reach it.
        Phone.useProxy(Phone.server.getPort());
    }

    @Test
    public void codingOfTheHandshakeAndRandomRange() {
        String json = "{\"device\":{\"udid\":\"Ab3\"},\"action\":\"RETRIEVE\"}";
        String coded = HebrewText.encodeText(json);
        // decodeText undoes encodeText for a JSON handshake body.
        assertEquals(json, HebrewText.decodeText(coded));
        // Base64 of "hello world" with the characters at 1 and 6 swapped
        assertEquals("a8VsbGGgd29ybGQ=", HebrewText.encodeText("hello world"));
        assertEquals("hello world", HebrewText.decodeText("a8VsbGGgd29ybGQ="));

        // Each of 500 draws of nextInt(7) must lie in 0 to 6, and all seven values must turn up at
        // least once.
        Random random = new CipherRandom();
        boolean[] seen = new boolean[7];
        for (int i = 0; i < 500; i++) {
            int n = random.nextInt(7);
            assertTrue(n >= 0 && n < 7);
            seen[n] = true;
        }
        for (int i = 0; i < seen.length; i++) {
            assertTrue("value " + i + " drawn", seen[i]);
        }
        // Passes unless two nextLong calls in a row both return 0.
        assertTrue("32 random bits", random.nextLong() != 0 || random.nextLong() != 0);
    }
}
