/*
 * Builds one about screen, made on first use, with a back item in its menu and one centered label
 * per about line. Every "%V" in those lines is replaced by the MIDlet-Version application
 * property, or by "1.0.0" when the property is absent. Selecting the back item takes the screen
 * off the shared canvas.
 */
package unnamed;

import facebook.FBUploader;

import javax.microedition.lcdui.Graphics;

/**
 * About screen: the lines of {@link AppInfo#aboutLines}, with the version.
 */
public final class AboutScreen extends BaseScreen {

    private static AboutScreen instance = null;
    private static LocalizedStrings strings = LocalizedStrings.current();
    private Label backItem = new Label(AppDisplay.getImage("/empty.png"), strings.getString(8));

    private AboutScreen() {
        setTitleText(strings.getString(41));
        Menu menu = new Menu("");
        setFocus(menu);
        menu.addItem(backItem);

        // Read once, when the single instance is built, so the version shown stays the same for as
        // long as the instance lives.
        String version = FBUploader.instance.getAppProperty("MIDlet-Version");
        if (version == null) {
            // the default PluginConnection reports too
            version = "1.0.0";
        }
        for (int i = 0; i < AppInfo.aboutLines.length; i++) {
            Label line = new Label(StringUtil.replaceAll(AppInfo.aboutLines[i], "%V", version));
            // TOP | HCENTER centers each about line across the screen.
            line.styleFlags = Graphics.TOP | Graphics.HCENTER;
            line.setBackgroundColor(-2);
            addItem(line);
        }
    }

    /**
     * The labels are built only on this first call, so later calls return the same items
     * unchanged.
     */
    public static AboutScreen getInstance() {
        if (instance == null) {
            instance = new AboutScreen();
        }
        return instance;
    }

    public final void onItemSelected(Menu parentMenu, Widget item) {
        if (item == backItem) {
            AppDisplay.getCanvas().close(this);
        }
    }
}
