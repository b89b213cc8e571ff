/*
 * Stand-in, for tests and the start script: one small HTTP server that the
 * MIDlet reaches as its proxy (-Dhttp.proxyHost/-Dhttp.proxyPort, and
 * -Dhttps.proxyHost/-Dhttps.proxyPort for the tunnels of HTTPS). It answers
 * by the Host header for the two servers that can't be had here:
 *  - the vendor's sign-in service, apps.vendor.example (POST /uploader/handshake,
 *    HTTPS only) and apps.example (GET /uploader/connect), which link a
 *    device's UDID to a token;
 *  - Facebook's video upload, graph-video.facebook.com (POST /me/videos,
 *    HTTPS only), which takes a video for a token it handed out and keeps it
 *    in the data folder.
 * Its TLS key and certificate (for those two names) are made once by the
 * JDK's keytool in stand-in.p12 beside the data folder; the phone trusts
 * that file (-Djavax.net.ssl.trustStore). The links live while the server runs.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

public class StandInServer {

    static final String UNLINKED = "0|0-0|0";
    /** Password of stand-in.p12, for the server's key and the phone's trust. */
    public static final String KEYSTORE_PASSWORD = "stand-in";

    /** The proxy port: plain requests go on to server, CONNECT tunnels to tls. */
    private final ServerSocket front;
    private final HttpServer server;
    private final HttpsServer tls;
    private final File dataDir;
    /** UDID to token, and the tokens handed out. */
    private final Map<String, String> links = new HashMap<String, String>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private int uploads = 0;

    public StandInServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext(keyStore(dataDir))));
        tls.createContext("/", this::handle);
        tls.start();
        Thread accept = new Thread(this::accept, "stand-in proxy");
        accept.setDaemon(true);
        accept.start();
    }

    /** stand-in.p12, beside the data folder. */
    public static File keyStore(File dataDir) {
        return new File(dataDir.getAbsoluteFile().getParentFile(), "stand-in.p12");
    }

    public int getPort() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // closed already
        }
        server.stop(0);
        tls.stop(0);
    }

    /** Makes the key pair once with keytool, then serves TLS with it. */
    private static SSLContext tlsContext(File keys) throws IOException {
        char[] password = KEYSTORE_PASSWORD.toCharArray();
        try {
            if (!keys.exists()) {
                Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass",
                        KEYSTORE_PASSWORD, "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity",
                        "3650", "-dname", "CN=Stand-in", "-ext", "SAN=dns:apps.vendor.example,dns:graph-video.facebook.com")
                        .inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool could not make " + keys);
                }
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keys)) {
                store.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                new Thread(() -> pass(client)).start();
            } catch (IOException e) {
                // closed by stop
            }
        }
    }

    /** Reads the request head: a CONNECT gets a tunnel to the TLS side, any other request goes to the plain side. */
    private void pass(Socket client) {
        try (Socket outer = client) {
            InputStream in = outer.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            boolean connect = head.toString("ISO-8859-1").startsWith("CONNECT ");
            // The CONNECT target in the head is never read: every tunnel goes to this server's own
            // TLS side whatever host and port the phone named, where an HTTP proxy would connect
            // to the named host.
            try (Socket inner = new Socket("127.0.0.1", (connect ? tls : server).getAddress().getPort())) {
                if (connect) {
                    outer.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    // A plain request, whatever its host, is replayed whole to the local HTTP
                    // side, which answers from its own routes and forwards nothing.
                    inner.getOutputStream().write(head.toByteArray());
                }
                Thread back = new Thread(() -> copy(inner, outer));
                back.start();
                copy(outer, inner);
                back.join();
            }
        } catch (IOException | InterruptedException e) {
            // the phone or the server hung up
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side hung up
        }
    }

    protected void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
        String url = (exchange instanceof HttpsExchange ? "https://" : "http://") + host + exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (url.equals("https://apps.vendor.example/uploader/handshake") && method.equals("POST")) {
                handshake(exchange, body);
            } else if (url.equals("http://apps.example/uploader/connect") && method.equals("GET")) {
                connect(exchange, exchange.getRequestURI().getRawQuery());
            } else if (url.equals("https://graph-video.facebook.com/me/videos") && method.equals("POST")) {
                upload(exchange, body);
            } else {
                reply(exchange, 404, "text/plain", "No such page: " + method + " " + url);
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, "text/plain", "Bad request: " + e.getMessage());
        }
    }

    /** RETRIEVE answers the token linked to the UDID; RESET forgets the link. */
    private void handshake(HttpExchange exchange, byte[] body) throws IOException {
        String field = new String(multipart(exchange, body).get("r"), StandardCharsets.UTF_8);
        JSONObject request = new JSONObject(decode(field));
        String udid = request.getJSONObject("device").getString("udid");
        String token;
        synchronized (this) {
            if (request.getString("action").equals("RESET")) {
                String old = links.remove(udid);
                if (old != null) {
                    tokens.remove(old);
                }
            }
            token = links.containsKey(udid) ? links.get(udid) : UNLINKED;
        }
        JSONObject data = new JSONObject().put("session", new JSONObject().put("access_token", token));
        reply(exchange, 200, "application/json", new JSONObject().put("r", encode(data.toString())).toString());
    }

    /** The page the phone's browser opens: links the UDID to a new token. */
    private void connect(HttpExchange exchange, String query) throws IOException {
        String di = null;
        for (String pair : String.valueOf(query).split("&")) {
            if (pair.startsWith("di=")) {
                di = pair.substring(3).replace("%2B", "+").replace("%2F", "/").replace("%3D", "=").replace(' ', '+');
            }
        }
        if (di == null) {
            reply(exchange, 400, "text/plain", "Missing di");
            return;
        }
        String udid = decode(di);
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        String token = "SQ|" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        synchronized (this) {
            String old = links.put(udid, token);
            if (old != null) {
                tokens.remove(old);
            }
            tokens.put(token, udid);
        }
        reply(exchange, 200, "text/html", "<html><body><p>Your phone is now linked to Facebook."
                + " Start the uploader again.</p></body></html>");
    }

    /** Keeps the video with its title and description for a known token. */
    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        // Of the parts, only access_token, source, title and description are read, and every other
        // field is ignored, where Facebook's video endpoint acts on further fields.
        Map<String, byte[]> fields = multipart(exchange, body);
        String token = text(fields, "access_token");
        boolean known;
        synchronized (this) {
            known = tokens.containsKey(token);
        }
        if (!known) {
            reply(exchange, 400, "application/json", new JSONObject().put("error", new JSONObject()
                    .put("message", "Invalid OAuth access token.").put("type", "OAuthException")
                    .put("code", 190)).toString());
            return;
        }
        if (!fields.containsKey("source")) {
            reply(exchange, 400, "application/json", "{\"error\":{\"message\":\"No video file was sent.\"}}");
            return;
        }
        String id;
        synchronized (this) {
            id = String.valueOf(System.currentTimeMillis()) + (++uploads);
        }
        File dir = new File(dataDir, id);
        if (!dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        write(new File(dir, "source"), fields.get("source"));
        write(new File(dir, "video.json"), new JSONObject().put("id", id).put("title", text(fields, "title"))
                .put("description", text(fields, "description")).toString(2).getBytes(StandardCharsets.UTF_8));
        reply(exchange, 200, "application/json", new JSONObject().put("id", id).toString());
    }

    /** Base64, then characters 1 and 6 swapped: how HebrewText.decodeText reads it. */
    static String encode(String text) {
        return swap(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The reverse of {@link #encode}, for what HebrewText.encodeText wrote. */
    static String decode(String text) {
        return new String(Base64.getDecoder().decode(swap(text.trim())), StandardCharsets.UTF_8);
    }

    private static String swap(String s) {
        return s.charAt(0) + s.substring(6, 7) + s.substring(2, 6) + s.charAt(1) + s.substring(7);
    }

    private static String text(Map<String, byte[]> fields, String name) {
        byte[] value = fields.get(name);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    /** The named parts of a multipart/form-data body. */
    private static Map<String, byte[]> multipart(HttpExchange exchange, byte[] body) {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            throw new IllegalArgumentException("not multipart/form-data");
        }
        byte[] delimiter = ("\r\n--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        Map<String, byte[]> fields = new HashMap<String, byte[]>();
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            int next = indexOf(data, delimiter, partStart);
            int partEnd = next < 0 ? data.length : next;
            String part = new String(data, partStart, partEnd - partStart, StandardCharsets.ISO_8859_1);
            int headersEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headersEnd > 0 && name >= 0 && name < headersEnd) {
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                int from = partStart + headersEnd + 4;
                byte[] value = new byte[partEnd - from];
                System.arraycopy(data, from, value, 0, value.length);
                fields.put(key, value);
            }
            start = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void write(File file, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    protected static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** Arguments: port and data folder. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File dir = new File(args.length > 1 ? args[1] : "stand-in-data");
        StandInServer server = new StandInServer(port, dir);
        System.out.println("Stand-in server on 127.0.0.1:" + server.getPort() + ", data in " + dir.getAbsolutePath());
    }
}
