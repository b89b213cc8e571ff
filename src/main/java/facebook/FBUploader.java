/*
 * Starts the application as a MIDlet. The constructor applies the device locale, deletes record
 * stores whose names contain "rstr_", builds fonts and strings, opens the session store, installs
 * the display and the skin colors in Config, and then shows a SplashScreen under the display lock.
 * The static instance set during construction is what openUrl and quit act on. destroyApp clears
 * that instance again, so both calls do nothing once the MIDlet has been destroyed.
 */
package facebook;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.AppDisplay;
import unnamed.EditField;
import unnamed.EmptyHooks;
import unnamed.FontWrapper;
import unnamed.GfxContext;
import unnamed.LocalizedStrings;
import unnamed.Localizer;
import unnamed.PixelImage;
import unnamed.Config;
import unnamed.Session;
import unnamed.SplashScreen;

/**
 * MIDlet entry point: sets up fonts, colors and strings, then shows the splash screen.
 */
public class FBUploader extends MIDlet {
    /**
     * Set by the constructor and cleared by destroyApp; while it is null, openUrl and quit return
     * at once.
     */
    public static FBUploader instance;
    /**
     * Id taken and reset by startApp; -1 means none is pending.
     */
    private int     pendingId = -1;

    public FBUploader()
    {
        System.getProperty("microedition.locale");
        String lang;

        // A device without the microedition.locale property falls back to "na_NA". Failures in
        // Localizer.apply are swallowed, so a bad locale does not stop startup.
        if ((lang = System.getProperty("microedition.locale")) == null) {
            lang = "na_NA";
        }

        try {
            Localizer.apply(lang);
        } catch (Exception e) { }

        if ((lang = System.getProperty("microedition.locale")) == null) {
            lang = "na_NA";
        }

        try {
            Localizer.apply(lang);
        } catch (Exception e) { }

        // Deletes old stores before Session.init opens "ebaierrms", whose name lacks "rstr_" and
        // so is not matched by the filter.
        FBUploader.clearStores();
        FontWrapper.createFont(64, 0, 0);
        FontWrapper.createFont(64, 0, 0);

        primaryFont = FontWrapper.createFont(64, 0, 0);
        secondaryFont = FontWrapper.createFont(64, 0, 0);

        String[][] localeData = new String[][] {
                new String[] { "Acme", "Social Square" }
        };

        LocalizedStrings.configure(Session.appName, new String[] { "/common" }, localeData);

        Session.init(GfxContext.createStore("ebaierrms"));
        FBUploader.instance = this;
        Display.getDisplay(this);

        AppDisplay.setDisplay(Display.getDisplay(this));
        AppDisplay display = AppDisplay.getCanvas();
        // Builds one 1x1 image from the single pixel value 0 and puts that same instance into all
        // four slots, so every frame image passed to setFrameImages is that one image.
        PixelImage[] array;
        (array = new PixelImage[4])[0]
                = (array[1] = (array[2] = (array[3] = PixelImage.fromRgb(new int[] { 0 }, 1, 1))));
        display.setFrameImages(array[0], array[1], array[2], array[3]);
        AppDisplay.show((Displayable) null);

        Session session = Session.current();

        Config.frameColor = 11584200;
        Config.panelColor = 16777215;
        Config.textColor = 0;
        Config.highlightColor = 0;
        Config.focusColor = 14542828;
        Config.selectionPaint = 14542828;
        Config.backgroundColor = 14540287;
        Config.selectionBg = 4673425;
        Config.borderColor = 11322072;
        Config.nightMode = false;

        Config.headerBackground = Config.frameColor;
        Config.headerForeground = Config.textColor;
        Config.selectedBg = Config.selectionBg;
        Config.selectedBorder = Config.selectionBg;
        // The shadow tones come from the borderColor set just above, darker by 50 and lighter by
        // 50 through adjustBrightness. They are computed before borderColor is replaced with
        // lightColor further down, so they keep the earlier value.
        Config.shadowDark = PixelImage.adjustBrightness(Config.borderColor, -50);
        Config.shadowLight = PixelImage.adjustBrightness(Config.borderColor, 50);
        Config.buttonDark = Config.shadowDark;
        Config.buttonLight = Config.shadowLight;

        // Reads a one-digit setting and subtracts 48, the character code of '0', to get its value:
        // a stored "2" gives 2 and the SIZE_LARGE case. When nothing is stored, the default is "1"
        // on pointer devices and "0" otherwise; for the body setting the defaults are "2" and "1".
        // A value outside 0 to 2 matches no case.
        int spacing = session.get(Session.titleFontKey, AppDisplay.getCanvas().hasPointerEvents() ? "1" : "0")
                .charAt(0) - 48;
        int column = session.get(Session.bodyFontKey, AppDisplay.getCanvas().hasPointerEvents() ? "2" : "1")
                .charAt(0) - 48;
        switch (spacing) {
            case 0:
                Config.titleFont = FontWrapper.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                break;
            case 1:
                Config.titleFont = FontWrapper.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                break;
            case 2:
                Config.titleFont = FontWrapper.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                break;
        }
        switch (column) {
            case 0:
                Config.bodyFont = FontWrapper.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                break;
            case 1:
                Config.bodyFont = FontWrapper.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                break;
            case 2:
                Config.bodyFont = FontWrapper.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                break;
        }

        Config.titleFont = primaryFont;
        Config.bodyFont = primaryFont;
        Config.smallFont = secondaryFont;

        Config.backgroundColor = whiteColor;
        Config.borderColor = lightColor;

        Config.highlightColor = 0;

        Config.spacing = 10;

        LocalizedStrings strings = LocalizedStrings.current();
        EditField.setCommandLabels(strings.getString(2), strings.getString(9));

        // The splash is shown while holding the AppDisplay lock, the same lock ProgressTicker
        // takes before changing a bar. An exception is only printed, so construction still
        // completes.
        synchronized (AppDisplay.getLock()) {
            try {
                (AppDisplay.getCanvas()).show(new SplashScreen());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Deletes every record store whose name contains "rstr_". listRecordStores returns null when
     * the suite has no stores, and the loop condition checks for that. A failed deletion only
     * triggers EmptyHooks.debug, and the remaining stores are still tried.
     */
    private static void clearStores()
    {
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            String name;
            if ((name = stores[i]).indexOf("rstr_") >= 0)  {
                try {
                    RecordStore.deleteRecordStore(name);
                } catch (RecordStoreException ex) {
                    final Object ex2 = ex;
                    final String mod = "In app reg init: "+ex2.getClass();
                    EmptyHooks.debug();
                }
            }
        }
    }

    /**
     * Consumes pendingId at most once: a non-negative value is read and reset to -1, so a later
     * start sees nothing pending.
     */
    public void startApp()
    {
        if (this.pendingId >= 0) {
            int id = this.pendingId;
            this.pendingId = -1;
        }
    }

    /**
     * Closes the current session and clears instance, which turns later openUrl and quit calls
     * into no-ops.
     */
    protected void destroyApp(boolean force)
    {
        Session.current().close();
        FBUploader.instance = null;
    }

    protected void pauseApp()
    { }


    /**
     * Passes url to platformRequest. A true result means the platform needs the MIDlet to exit
     * before it can serve the request, so quit is called. A false result leaves the app running,
     * and any exception is swallowed.
     */
    public static void openUrl(String url)
    {
        if (FBUploader.instance == null) {
            return;
        }
        try {
            if (!FBUploader.instance.platformRequest(url)) return;
            FBUploader.quit();
        } catch (Exception ex) { }
    }


    /**
     * destroyApp runs first, then notifyDestroyed tells the platform the MIDlet is gone. Each call
     * has its own try, so a failure in destroyApp still lets notifyDestroyed run.
     */
    public static void quit()
    {
        if (FBUploader.instance == null) {
            return;
        }

        // Kept in a local because destroyApp sets instance to null before notifyDestroyed is
        // called.
        FBUploader app = FBUploader.instance;
        try { app.destroyApp(false); } catch (Exception ex) { }
        try { app.notifyDestroyed(); } catch (Exception ex) { }
    }

    /**
     * Assigned in the constructor; primaryFont ends up as the title and body font in Config, and
     * secondaryFont as the small font.
     */
    private static FontWrapper primaryFont = null;
    private static FontWrapper secondaryFont = null;

    // Border color applied to the skin
    private static int lightColor = 14737632;
    // Background color applied to the skin
    private static int whiteColor = 16777215;

}
