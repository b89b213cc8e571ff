/*
 * Collects a title and a description for one chosen video file and uploads the file on a
 * background thread. setDirectory and setFileName must be called before upload is chosen, because
 * run builds the file URL from them and reads the two edit fields that setFileName creates.
 * Choosing upload appends a progress bar and starts run. run reads the whole file into memory,
 * posts it as a multipart form with the access token, removes the bar and shows an alert chosen by
 * the result. The uploading flag makes both menu items do nothing while a post is in progress.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Upload form of a video file: its title and description, posted with the
 * user's access token to Facebook's video upload.
 */
public final class UploadScreen extends BaseScreen implements Runnable {

    private static final String uploadUrl = "https://graph-video.facebook.com/me/videos";
    /**
     * Separates the parts of the multipart body: post names it in the Content-Type header, and
     * writeField writes it before each part.
     */
    private static final String boundary = "---------------------------4664151417711";

    private static UploadScreen instance = null;
    private static LocalizedStrings strings = LocalizedStrings.current();
    private Label uploadItem = new Label(AppDisplay.getImage("/empty.png"), strings.getString(29));
    private Label backItem = new Label(AppDisplay.getImage("/empty.png"), strings.getString(8));
    private ProgressBar progress = new ProgressBar(strings.getString(27));
    private Label fileLabel = new Label("");
    EditField titleField;
    EditField descriptionField;
    private String directory = "";
    private String fileName = "";
    private boolean uploading = false;

    private UploadScreen() {
        setTitleText(strings.getString(29));
        // The bar is created with the screen but stays stopped and off the screen until an upload
        // starts.
        progress.stopTimer();
        Menu menu = new Menu("");
        setFocus(menu);
        menu.addItem(uploadItem);
        menu.addItem(backItem);
        fileLabel.setBackgroundColor(-2);
    }

    public static UploadScreen getInstance() {
        if (instance == null) {
            instance = new UploadScreen();
        }
        return instance;
    }

    public final void setDirectory(String dir) {
        directory = dir;
    }

    /** Sets the file and starts the form again, its title the file name. */
    public final void setFileName(String name) {
        fileName = name;
        // locked is raised while the items are cleared and rebuilt, and lowered only after the
        // focus is set on the title field.
        locked = true;
        clearItems();
        fileLabel.setCaption(strings.getString(33) + name);
        addItem(fileLabel);
        // The title field starts as the file name, for example "clip.3gp", and the description
        // field starts empty.
        titleField = new EditField(strings.getString(25), name);
        addItem(titleField);
        descriptionField = new EditField(strings.getString(26), "");
        addItem(descriptionField);
        setFocusedItem(titleField);
        locked = false;
        requestRepaint();
    }

    public final void onItemSelected(Menu parentMenu, Widget item) {
        if (item == backItem && !uploading) {
            AppDisplay.getCanvas().close(this);
        } else if (item == uploadItem && !uploading) {
            // Set before the thread starts, so another press of upload or back is ignored until
            // finish clears it.
            uploading = true;
            addItem(progress);
            progress.restartTimer();
            new Thread(this).start();
        }
    }

    /** Reads the file and posts it; an alert tells how it went. */
    public final void run() {
        int answer;
        try {
            byte[] video = readFile("file://localhost/" + directory + fileName);
            answer = post(PluginConnection.getAccessToken(), titleField.getText(), descriptionField.getText(), video);
        } catch (SecurityException e) {
            answer = -1;
        } catch (Throwable e) {
            answer = -1;
        }
        // finish runs before any alert, so the progress bar is already gone and the menu works
        // again whatever the result.
        finish();
        if (answer == -1) {
            AppDisplay.showAlert(3, strings.getString(17), strings.getString(22));
        } else if (answer == -2) {
            AppDisplay.showAlert(1, strings.getString(11), strings.getString(13));
        } else if (answer == HttpConnection.HTTP_OK) {
            // Only status 200 closes the form, and the success alert then appears over the screen
            // below it.
            AppDisplay.getCanvas().close(this);
            AppDisplay.showAlert(2, strings.getString(28), strings.getString(30));
        } else {
            // Any other HTTP status, for example 400 or 500, gets the failure alert and leaves the
            // form open for another try.
            AppDisplay.showAlert(1, strings.getString(31), strings.getString(32));
        }
    }

    private void finish() {
        progress.stopTimer();
        Widget last = (Widget) getItems().lastElement();
        // Removes the last item only when it is the progress bar, which onItemSelected appended
        // after the form fields.
        if (last == progress) {
            removeItem(getItems().size() - 1);
        }
        uploading = false;
    }

    private static byte[] readFile(String url) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(url, Connector.READ);
        InputStream in = null;
        try {
            // A missing path or a folder raises IOException, which run turns into -1.
            if (!fc.exists() || fc.isDirectory()) {
                throw new IOException(url);
            }
            in = fc.openInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies the file in 4096-byte chunks until read reports the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                data.write(buffer, 0, n);
            }
            return data.toByteArray();
        } finally {
            // The stream and then the file connection are closed on every path, including the
            // not-found throw.
            if (in != null) {
                in.close();
            }
            fc.close();
        }
    }

    /**
     * Posts the fields and the video as multipart/form-data; answers the
     * HTTP status, or -2 when the server could not be reached.
     */
    private int post(String token, String title, String description, byte[] video) {
        HttpConnection conn = null;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Parts are written in this order: token, title, description, then the file. Only the
            // file part carries a filename and a content type.
            writeField(body, "access_token", null, StringUtil.encodeUtf8(token));
            writeField(body, "title", null, StringUtil.encodeUtf8(title));
            writeField(body, "description", null, StringUtil.encodeUtf8(description));
            writeField(body, "source", fileName, video);
            // The closing delimiter adds "--" after the boundary. Because each part's head begins
            // with CRLF, that CRLF also ends the previous part's data.
            body.write(("\r\n--" + boundary + "--\r\n").getBytes());

            conn = (HttpConnection) Connector.open(uploadUrl);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Content-Length is the size of the whole prebuilt body, which is why the body is
            // assembled in memory before the connection is opened.
            conn.setRequestProperty("Content-Length", String.valueOf(body.size()));
            OutputStream os = conn.openOutputStream();
            os.write(body.toByteArray());
            os.close();
            // The status is returned as it is, so anything but 200 reaches run's failure branch.
            return conn.getResponseCode();
        } catch (IOException e) {
            // Kept apart from run's -1, so the alerts can tell an unreachable server from an
            // unreadable file.
            return -2;
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException e) {
                EmptyHooks.debug();
            }
        }
    }

    private static void writeField(ByteArrayOutputStream body, String name, String file, byte[] value) throws IOException {
        // For the name "title" the head is CRLF, "--" and the boundary, CRLF, then
        // Content-Disposition: form-data; name="title", followed below by a blank line before the
        // value.
        String head = "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"";
        if (file != null) {
            // The type comes from the extension, for example "video/mpeg4" for "a.mp4". For an
            // extension getMimeType does not know, it is an empty string.
            head += "; filename=\"" + file + "\"\r\nContent-Type: " + StringUtil.getMimeType(file);
        }
        body.write(StringUtil.encodeUtf8(head + "\r\n\r\n"));
        body.write(value);
    }
}
