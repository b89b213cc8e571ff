/*
 * Lets the user walk the device file system through the file connection API, play a video full
 * screen, or hand a file to the upload screen. One shared instance keeps the current directory as
 * a path after the file URL root, with "/" meaning the list of roots, and stores it in a
 * persistent string so the next onShow resumes there. Menu selections and actions start PathOpener
 * or VideoLauncher threads, which call back into changeDir, showFile and showActionMenu. Listings
 * are rebuilt while the locked flag is set and end with a repaint.
 */
package unnamed;

import facebook.FBUploader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class FileBrowser extends BaseScreen {

    /**
     * The singleton is set both by getInstance and by the constructor itself.
     */
    private static FileBrowser instance = null;
    private Label exitItem = new Label(AppDisplay.getImage("/empty.png"), strings.getString(6));
    private Label backItem = new Label(AppDisplay.getImage("/empty.png"), strings.getString(8));

    private ProgressBar pathLabel = new ProgressBar(strings.getString(7));
    private static LocalizedStrings strings = LocalizedStrings.current();
    /**
     * Persistent holder of the last listed directory, shared through PersistentString.instance.
     */
    private PersistentString prefs;
    private Player player = null;
    private VideoCanvas videoScreen = new VideoCanvas();
    private String currentDir = null;

    public static FileBrowser getInstance() {
        if (instance == null) {
            instance = new FileBrowser();
        }

        return instance;
    }

    private FileBrowser() {
        // The shared preference holder is created lazily, so any code reading
        // PersistentString.instance sees the same object.
        if (PersistentString.instance == null) {
            PersistentString.instance = new PersistentString();
        }
        prefs = PersistentString.instance;
        titleBar.font = leftKeyLabel.font = rightKeyLabel.font = Config.defaultFont;
        AppDisplay.update();

        setTitleText(strings.getString(14));
        Menu menu = new Menu("");
        setFocus(menu);

        menu.addItem(backItem);
        menu.addItem(exitItem);

        instance = this;
    }

    /**
     * Restores the saved directory and lists it. It falls back to "/" when nothing is stored, when
     * the directory no longer exists, or when the check throws.
     */
    public final void onShow() {
        onHide();
        pathLabel.reset();
        locked = true;
        prefs.load();
        currentDir = prefs.value;
        if (currentDir == null || currentDir.equals("")) {
            currentDir = "/";
        }
        try {
            // Only existence is checked here. The connection is closed at once, and loadListing
            // opens its own.
            FileConnection fc = (FileConnection) Connector.open("file://localhost/" + currentDir);
            if (!fc.exists()) {
                currentDir = "/";
            }
            fc.close();
        } catch (Exception e) {
            currentDir = "/";
            locked = false;
            requestRepaint();
        }
        loadListing();
    }

    /**
     * Rebuilds the item list from currentDir: at "/" it shows the file system roots, otherwise the
     * directory's entries after a ".." entry. Each entry becomes a focusable label with an icon
     * and a one-item submenu chosen by its kind, followed by a one-pixel spacer. The finally block
     * closes the connection, unlocks and repaints on success and on failure alike.
     */
    private void loadListing() {
        locked = true;
        clearItems();
        FileConnection fc = null;
        try {
            Enumeration list;
            Vector files = new Vector();
            if ("/".equals(currentDir)) {
                list = FileSystemRegistry.listRoots();
            } else {
                fc = (FileConnection) Connector.open("file://localhost/" + currentDir);
                new StringBuffer().append("file://localhost/").append(currentDir).toString();
                EmptyHooks.trace();
                // Only a directory that opened successfully is stored as the resume point; at "/"
                // this branch is skipped and the stored value is left unchanged.
                prefs.value = currentDir;
                prefs.save();
                list = fc.list();
                // parent directory entry
                Label file = new Label(AppDisplay.getImage("/empty.png"), "..");
                file.setFocusable(true);
                // Like a directory, its submenu item (string 9) leads to onItemAction, which
                // changes directory.
                Menu m = new Menu("");
                m.addItem(new Label(strings.getString(9)));
                file.setContainer(m);
                files.addElement(file);

            }
            while (list.hasMoreElements()) {
                String fileName = (String) list.nextElement();
                // Names ending in '/' are directories. Root names returned by listRoots also end
                // that way, so at "/" every root takes this branch.
                if (fileName.charAt(fileName.length() - 1) == '/') {
                    Label directory = new Label(AppDisplay.getImage("/dir.png"), fileName);
                    directory.setFocusable(true);
                    Menu m = new Menu("");
                    m.addItem(new Label(strings.getString(9)));
                    directory.setContainer(m);
                    files.addElement(directory);
                } else if (StringUtil.isVideoFile(fileName)) {
                    Label mpegFile = new Label(AppDisplay.getImage("/video.png"), fileName);
                    mpegFile.setFocusable(true);
                    // Video entries get the string 21 item, which onItemSelected answers with the
                    // view/upload action menu.
                    Label upload = new Label(strings.getString(21));
                    Menu m;
                    (m = new Menu("")).addItem(upload);
                    mpegFile.setContainer(m);
                    files.addElement(mpegFile);
                } else {
                    Label uploadFile = new Label(AppDisplay.getImage("/file.png"), fileName);
                    uploadFile.setFocusable(true);
                    // Other files get a submenu holding a single blank label.
                    Label spaceItem = new Label(" ");
                    Menu m = new Menu("");
                    m.addItem(spaceItem);
                    uploadFile.setContainer(m);
                    files.addElement(uploadFile);
                }

            }
            for (int i = 0; i < files.size(); ++i) {
                Label f = (Label) files.elementAt(i);
                addItem(f);
                addItem(new Spacer(1));
                // Focus goes to the first entry: ".." inside a directory, or the first root at
                // "/".
                if (i == 0) {
                    setFocusedItem(f);
                }
            }
        } catch (IOException ioe) {
            // Listing I/O failures and permission refusals show different messages.
            AppDisplay.showAlert(3, strings.getString(17), strings.getString(22));
        } catch (SecurityException se) {
            AppDisplay.showAlert(3, strings.getString(17), strings.getString(18));
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (IOException e) {
            }
            locked = false;
            requestRepaint();
        }
    }

    /**
     * Moves currentDir by one step and relists. At "/" the name must be a root and becomes the
     * whole path, and ".." is ignored. Elsewhere ".." cuts back to the '/' before the trailing
     * one, and any other name, which ends with '/', is appended.
     */
    final void changeDir(String filename) {
        if (currentDir.equals("/")) {
            if (filename.equals("..")) {
                return;
            }
            currentDir = filename;
        } else {
            if (filename.equals("..")) {
                // Searching from length-2 skips the trailing slash. "E:/photos/" (length 10)
                // searches from index 8, finds '/' at 2 and becomes "E:/". "E:/" finds none and
                // becomes "/".
                int cut = currentDir.lastIndexOf('/', currentDir.length() - 2);
                if (cut != -1) {
                    currentDir = currentDir.substring(0, cut + 1);
                } else {
                    currentDir = "/";
                }
            } else {
                currentDir += filename;
            }
        }
        loadListing();
    }

    public final boolean handleKey(int code) {
        AppDisplay.getCanvas().getGameAction(code);
        return super.handleKey(code);
    }

    /**
     * Opens filename in currentDir and, for video files only, plays it full screen on videoScreen.
     * A missing file or a non-video name ends as an IOException with message string 22, and a
     * player without a video control throws with message string 23. The catch blocks map these to
     * alerts. The finally block closes the stream and the connection, and it also runs after the
     * return on success.
     */
    final void showFile(String filename) {
        new StringBuffer().append("showFile ").append(filename).toString();
        EmptyHooks.debug();
        FileConnection fc = null;
        InputStream fis = null;
        try {
            fc = (FileConnection) Connector.open("file://localhost/" + currentDir + filename);
            if (!fc.exists()) {
                new StringBuffer().append("Not exists ").append(filename).toString();
                EmptyHooks.debug();
                throw new IOException(strings.getString(22));
            }
            if (StringUtil.isVideoFile(filename)) {
                EmptyHooks.debug();
                // Opening the stream and creating the player are done while holding this object's
                // monitor.
                synchronized (this) {
                    fis = fc.openInputStream();
                    new StringBuffer().append("gogo fis ").append(fis).toString();
                    EmptyHooks.debug();
                    player = Manager.createPlayer(fis, StringUtil.getMimeType(filename));
                    new StringBuffer().append("player ").append(player).toString();
                    EmptyHooks.debug();
                }
                player.realize();
                EmptyHooks.debug();
                String sVideoControl = "javax.microedition.media.control.VideoControl";
                // Direct video needs a VideoControl. A player without one leads to the message-23
                // exception below.
                VideoControl videoControl = (VideoControl) ((Controllable) player).getControl(sVideoControl);
                new StringBuffer().append("videoControl ").append(videoControl).toString();
                EmptyHooks.debug();
                if (videoControl == null) {
                    throw new Exception(strings.getString(23));
                }
                videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, videoScreen);
                videoControl.setDisplayFullScreen(true);
                videoControl.setVisible(true);
                videoControl.setDisplayLocation(0, 0);
                EmptyHooks.debug();
                Display display = Display.getDisplay(FBUploader.instance);
                EmptyHooks.debug();
                // The current displayable is captured before the switch, so videoScreen has a
                // screen to return to.
                videoScreen.setReturnScreen(display.getCurrent());
                videoScreen.setPlayer(player);
                display.setCurrent(videoScreen);
                EmptyHooks.debug();
                player.start();
                EmptyHooks.debug();
                if (fis != null) {
                    fis.close();
                }
                return;
            } else {
                new StringBuffer().append("endsWith ").append(filename).toString();
                EmptyHooks.trace();
            }
            throw new IOException(strings.getString(22));
        } catch (MediaException me) {
            AppDisplay.showAlert(1, strings.getString(11), strings.getString(23));
        } catch (Exception iote) {
            // Exceptions are told apart by their message text. Only one carrying string 23, such
            // as the missing-control case, gets the string 23 alert; any other shows the file
            // error alert.
            if (strings.getString(23).equals(iote.getMessage())) {
                AppDisplay.showAlert(1, strings.getString(11), strings.getString(23));
            } else {
                AppDisplay.showAlert(3, strings.getString(17), strings.getString(22));
            }
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fc != null) {
                    fc.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Pops up a menu for the focused entry with a view item (string 24) and an upload item (string
     * 29), with view focused. The placement values passed are 10, the entry's lastBounds[1] and
     * the screen width minus 20. It is added as a child, which onItemSelected clears with
     * removeAllChildren.
     */
    private void showActionMenu() {
        Label menuItem = (Label) getComponent();
        Menu actionMenu = PixelImage.createStyledText(menuItem.caption, 10, menuItem.lastBounds[1], AppDisplay.getCanvas().getWidth() - 20, null);
        actionMenu.visible = false;
        Label viewItem = new Label(AppDisplay.getImage("/empty.png"), strings.getString(24));
        actionMenu.addItem(viewItem);
        Label uploadItem = new Label(AppDisplay.getImage("/empty.png"), strings.getString(29));
        actionMenu.addItem(uploadItem);
        actionMenu.setFocusedItem(viewItem);
        addChild(actionMenu);
    }

    /**
     * Dispatches a chosen menu item. Exit quits, back closes this screen, and other labels are
     * told apart by caption. Caption 21 opens the action menu. Caption 24 clears it and opens the
     * focused entry on a PathOpener thread. Caption 29 clears it and passes the directory and file
     * name to the upload screen. Caption 9 acts like onItemAction.
     */
    public final void onItemSelected(Menu parentMenu, Widget item) {
        EmptyHooks.trace();

        if (item != exitItem) {
            if (item == backItem) {
                AppDisplay.getCanvas().close(this);
            } else if (item instanceof Label) {
                String caption = ((Label) item).caption;
                if (caption.equals(strings.getString(21))) {
                    showActionMenu();
                } else if (caption.equals(strings.getString(24))) {
                    removeAllChildren();
                    String s = ((Label) getComponent()).caption;
                    // File access and playback run on a separate thread, so this handler returns
                    // at once.
                    new Thread(new PathOpener(this, s)).start();
                } else if (caption.equals(strings.getString(29))) {
                    Label uploadItem = (Label) getComponent();
                    new StringBuffer().append("Upload ").append(uploadItem.caption).toString();
                    EmptyHooks.trace();
                    removeAllChildren();
                    UploadScreen form;
                    (form = UploadScreen.getInstance()).setDirectory(currentDir);
                    form.setFileName(uploadItem.caption);
                    AppDisplay.getCanvas().show(form);
                } else if (caption.equals(strings.getString(9))) {
                    onItemAction(item);
                }
            }
        } else {
            FBUploader.quit();
        }
    }

    /**
     * Hands the focused entry's caption to a VideoLauncher thread. That thread changes directory
     * for directories and "..", and opens the action menu for video files.
     */
    public final void onItemAction(Widget item) {
        String s = ((Label) getComponent()).caption;
        new Thread(new VideoLauncher(this, s)).start();
    }

    /**
     * Static bridge through which VideoLauncher reaches the private showActionMenu.
     */
    static void showActionMenuOf(FileBrowser browser) {
        browser.showActionMenu();
    }
}
