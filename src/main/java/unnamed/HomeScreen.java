/*
 * Main screen of the app. On first show it shows a loading form and checks the connection on a
 * background thread. RefreshStatusTask or LinkStatusTask then calls refreshLayout to build the
 * real layout: a logo above two framed panels. The connect panel opens the file browser once an
 * access token longer than 10 characters exists; depending on the token, the login panel sends the
 * user to a web page and quits, relinks, or reruns the check. onShow and onHide swap the global
 * theme color with a saved one, and one instance is shared through getInstance.
 */
package unnamed;

import facebook.FBUploader;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class HomeScreen extends BaseScreen {

    private static LocalizedStrings strings = LocalizedStrings.current();
    private Label titleItem = new Label(strings.getString(1));
    private Label logoItem;
    private ColumnLayout logoContainer;
    /**
     * The other of two theme colors. It starts as the theme color adjusted by -2 and trades places
     * with Config.themeColor on each onHide.
     */
    private int savedMode = PixelImage.adjustBrightness(Config.themeColor, -2);
    private Label connectItem;
    private Label loginItem;
    private Menu connectForm;
    private Menu loginForm;
    private ProgressBar statusLabel = new ProgressBar(strings.getString(7));
    /**
     * Package-visible so the status tasks can focus it.
     */
    ImageItem connectPanel = null;
    private ImageItem loginPanel = null;
    private RowLayout mainLayout;
    protected ColumnLayout contentBox;
    private ColumnLayout loginBox;
    private Label exitItem = new Label(AppDisplay.getImage("/empty.png"), strings.getString(6));
    private Label helpItem = new Label(AppDisplay.getImage("/empty.png"), strings.getString(10));
    private Label aboutItem = new Label(AppDisplay.getImage("/empty.png"), strings.getString(41));
    private static HomeScreen instance = null;
    /**
     * Lets only the first onShow start the status check.
     */
    private boolean firstRun = true;

    public final boolean handleKey(int code) {
        int gameAction = AppDisplay.getCanvas().getGameAction(code);

        boolean handled = super.handleKey(code);
        if (handled) {
            return true;
        }
        return false;
    }

    /**
     * Shows the loading form, then runs the connection check through RefreshStatusTask off the
     * event thread.
     */
    private void startStatusCheck() {
        rebuildForm();
        new Thread(new RefreshStatusTask(this)).start();
    }

    private HomeScreen() {
        titleBar.font = leftKeyLabel.font = rightKeyLabel.font = Config.defaultFont;
        statusLabel.stopTimer();
        connectItem = new Label(strings.getString(14));
        loginItem = new Label(strings.getString(15));
        titleItem.styleFlags = Graphics.TOP | Graphics.HCENTER;
        connectForm = PixelImage.createStyledText("",
                -1, -1, -1, connectItem);
        loginForm = PixelImage.createStyledText("",
                -1, -1, -1, loginItem);
        Widget[] emptyTripletMenuItems = {statusLabel, titleItem};
        for (int i = 0; i < emptyTripletMenuItems.length; i++) {
            emptyTripletMenuItems[i].setBackgroundColor(-2);
        }

        instance = this;

        connectPanel = new ImageItem(strings.getString(14), 290, "/bg_lt.png", "/bg_drk.png");
        connectPanel.setContainer(connectForm);
        loginPanel = new ImageItem(strings.getString(15), 290, "/bg_lt.png", "/bg_drk.png");
        loginPanel.setContainer(loginForm);

        contentBox = ImageTools.createFrame(connectPanel);
        loginBox = ImageTools.createFrame(loginPanel);
        contentBox.setPadding(0, 3);
        loginBox.setPadding(0, 3);
        AppDisplay.update();
        setTitleText(AppInfo.appName);
        PixelImage logoImg = null;
        try {
            logoImg = PixelImage.loadImage("/logo.png");
            logoItem = new Label(logoImg);
            logoItem.setFocusable(false);
        } catch (Exception e) {
        }
        // The logo wrapper is given the logo image's width.
        logoContainer = PixelImage.wrapWithPadding(logoItem, logoImg.image.getWidth());
        logoContainer.setBackgroundColor(-2);
    }

    /**
     * Swaps Config.themeColor with savedMode, so two calls restore the original. With theme C and
     * savedMode D, the call from onShow makes the theme D and saves C; the next onHide puts C back
     * and saves D.
     */
    public final void onHide() {
        int oldMode = Config.themeColor;
        Config.themeColor = savedMode;
        savedMode = oldMode;
    }

    public final void onShow() {
        onHide();
        if (firstRun) {
            firstRun = false;
            startStatusCheck();
        } else {
            // Later shows refocus the connect panel only if the full layout is already in place.
            if (containsItem(contentBox)) {
                setFocusedItem(contentBox);
                contentBox.setFocusedItem(connectPanel);
                requestRepaint();

            }
        }
    }

    public static HomeScreen getInstance() {
        if (instance == null) {
            instance = new HomeScreen();
        }
        return instance;
    }

    /**
     * Replaces all items with a loading form: a blank row, the title and a status label whose
     * timer is restarted, with only exit in the menu. locked stays set while the items are
     * swapped.
     */
    private void rebuildForm() {
        locked = true;
        clearItems();
        Menu menu = new Menu("");
        setFocus(menu);

        menu.addItem(exitItem);

        Label empty = new Label("");
        empty.setBackgroundColor(-2);
        addItem(empty);
        addItem(titleItem);
        addItem(statusLabel);
        statusLabel.stopTimer();
        statusLabel.restartTimer();
        locked = false;
        requestRepaint();
    }

    public final void onItemSelected(Menu parentMenu, Widget item) {
        if (item != exitItem) {
            if (item == helpItem) {
                HelpScreen helpScreen = HelpScreen.getInstance();
                AppDisplay.getCanvas().show(helpScreen);
            } else if (item == aboutItem) {
                AboutScreen aboutScreen = AboutScreen.getInstance();
                AppDisplay.getCanvas().show(aboutScreen);
            } else if (item == connectItem) {
                onItemAction(connectPanel);
            } else if (item == loginItem) {
                onItemAction(loginPanel);
            }
        } else {
            FBUploader.quit();
        }
    }

    /**
     * Warns when the system property for the file connection API version is absent; the file
     * browser relies on that API.
     */
    public static void checkFileConnectionApi() {
        if (System.getProperty("microedition.io.file.FileConnection.version") == null) {
            AppDisplay.showAlert(1, strings.
                    getString(11), strings.getString(16));
        }
    }

    /**
     * A token longer than 10 characters counts as usable in every test on this screen.
     */
    public final void onItemAction(Widget item) {
        EmptyHooks.trace();
        if (item == connectPanel) {
            // The browser is opened on its own thread. A token of 10 characters or fewer shows
            // string 40 instead.
            if ((PluginConnection.getAccessToken().length() > 10)) {
                new Thread(new OpenBrowserTask()).start();
            } else {
                AppDisplay.showAlert(3, strings.getString(17), strings.getString(40));
            }
        } else if (item == loginPanel) {
            new StringBuffer().append("PluginConnect.getAccessToken() = ").append(PluginConnection.getAccessToken()).toString();
            EmptyHooks.trace();
            // A token equal to this fixed value opens a web page carrying the device id from
            // getBase64Udid, then quits the app.
            if (PluginConnection.getAccessToken().equals("0|0-0|0")) {
                new StringBuffer().append("launchBrowser = ").append(PluginConnection.getBase64Udid()).toString();
                EmptyHooks.trace();
                FBUploader.openUrl(new StringBuffer()
                        .append("http://apps.example/uploader/connect?p=j2me&di=")
                        .append(PluginConnection.getBase64Udid()).toString());
                FBUploader.quit();
            } else if ((PluginConnection.getAccessToken().length() > 10)) {
                rebuildForm();
                new Thread(new LinkStatusTask(this)).start();
            } else {
                startStatusCheck();
            }
        }
    }

    public void invalidate(int w, int h) {
        super.invalidate(w, h);

    }

    /**
     * Rebuilds the full layout, called from the status tasks. It adds the help, about and exit
     * menu, a spacer, the logo, a main layout wrapping a two-row box of the connect and login
     * frames, and the spacer again. The login caption becomes string 39 for a token over 10
     * characters, otherwise string 15. The focused item is noted first only when selectedIndex is
     * above 0, and it is refocused afterwards.
     */
    static void refreshLayout(HomeScreen screen) {
        Widget newFocus;
        if (screen.selectedIndex > 0) {
            newFocus = (Widget) screen.getItems().elementAt(screen.selectedIndex);
        } else {
            newFocus = null;
        }
        screen.locked = true;
        screen.clearItems();
        Menu menu = new Menu("");
        screen.setFocus(menu);
        menu.addItem(screen.helpItem);
        menu.addItem(screen.aboutItem);
        menu.addItem(screen.exitItem);
        screen.titleItem.setCaption(strings.getString(1));
        screen.statusLabel.reset();

        Spacer spacer = new Spacer();
        screen.addItem(spacer);
        screen.addItem(screen.logoContainer);

        int padding = 4;
        GfxContext curGc = AppDisplay.getCanvas().getCurrentScreen().graphics;
        int totalHeight = 0;
        Vector contents = new Vector();
        if ((PluginConnection.getAccessToken().length() > 10)) {
            screen.loginPanel.setCaption(strings.getString(39));
            screen.loginItem.setCaption(strings.getString(39));
        } else {
            screen.loginPanel.setCaption(strings.getString(15));
            screen.loginItem.setCaption(strings.getString(15));
        }
        contents.addElement(screen.contentBox);
        contents.addElement(screen.loginBox);
        {
            for (Enumeration e = contents.elements(); e.hasMoreElements();) {
                Widget item = (Widget) e.nextElement();
                totalHeight += item.getPreferredHeight(curGc);
            }
        }

        // The box is as tall as both frames plus padding above and below. Frames of 40 and 50 with
        // padding 4 give 98, and mainLayout below adds 8 more for 106.
        RowLayout boxLayout = new RowLayout(contents.size(), totalHeight + padding * 2);

        int index = 0;

        for (Enumeration e = contents.elements(); e.hasMoreElements();) {
            Widget item = (Widget) e.nextElement();
            boxLayout.setItem(item, index, item.getPreferredHeight(curGc), 0);
            index++;
        }

        boxLayout.setPadding(padding, 4);
        boxLayout.autoSelect = false;

        // assemble layout
        screen.mainLayout = new RowLayout(1, totalHeight + padding * 4);
        screen.mainLayout.setItem(boxLayout, 0, 100, 1);
        screen.mainLayout.setBackgroundColor(-2);
        screen.mainLayout.setPadding(padding * 2, 4);

        screen.mainLayout.autoSelect = false;
        screen.addItem(screen.mainLayout);

        boxLayout.setBackgroundColor(0xffffff);

        screen.connectPanel.setBackgroundColor(-2);
        screen.connectPanel.fillColor = -2;
        screen.loginPanel.setBackgroundColor(-2);
        screen.loginPanel.fillColor = -2;

        screen.addItem(spacer);
        spacer.setBackgroundColor(-2);
        screen.locked = false;

        screen.requestRepaint();
        if (newFocus != null) {
            screen.setFocusedItem(newFocus);
        }
        screen.requestRepaint();
    }

    /**
     * Lets the status tasks read the shared strings.
     */
    public static LocalizedStrings getStrings() {
        return strings;
    }
}
