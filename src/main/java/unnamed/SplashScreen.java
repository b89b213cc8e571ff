/*
 * Sets the global soft-key captions from localized strings and lays out the logo and a title
 * ending in "..." in a five-row layout. It then schedules SplashTimerTask on StringUtil.timer.
 * When the task fires, restoreState applies the saved screen size under the display lock, replaces
 * this screen with the home screen and checks for the file connection API.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Splash screen shown at startup; after about two seconds it switches to the home screen.
 */
public final class SplashScreen extends BaseScreen {

    private static LocalizedStrings strings = LocalizedStrings.current();
    private RowLayout splashLayout;

    public SplashScreen() {
        try {
            Config.leftLabelText = strings.getString(2);
            Config.rightLabelText = strings.getString(3);
            Config.defaultRightCaption = strings.getString(4);
            Config.defaultLeftCaption = strings.getString(5);
            titleBar.font = Config.defaultFont;
            leftKeyLabel.font = Config.defaultFont;
            rightKeyLabel.font = Config.defaultFont;

            // The five rows are spacer, logo (image height plus 10), title (one title-font line),
            // spacer and spacer. One spacer instance fills rows 0, 3 and 4, each with value 50.
            splashLayout = new RowLayout(5, -1);
            Spacer spacer = new Spacer(0);
            splashLayout.setItem(spacer, 0, 50, 1);
            setTitleText(AppInfo.appName);
            PixelImage img = PixelImage.loadImage("/logo.png");

            Label appTitle = new Label(new StringBuffer().append(
                    strings.getString(1)).append("...").toString());
            appTitle.setBackgroundColor(-2);

            Label item = new Label(img);
            item.setBackgroundColor(-2);
            item.styleFlags = Graphics.HCENTER | Graphics.VCENTER;
            splashLayout.setItem(item, 1, img.image.getHeight() + 10, 0);
            appTitle.styleFlags = Graphics.HCENTER | Graphics.VCENTER;
            splashLayout.setItem(appTitle, 2, Config.titleFont.getHeight(), 0);

            splashLayout.autoSelect = false;

            splashLayout.setItem(spacer, 3, 50, 1);
            splashLayout.setItem(spacer, 4, 50, 1);
            addItem(splashLayout);
            splashLayout.setBackgroundColor(-2);

        } catch (Exception e) {
        }
        // A failure while building the layout is swallowed above, so this timer is still
        // scheduled.
        StringUtil.timer.schedule(new SplashTimerTask(this), 2000L);
    }

    public final void onItemSelected(Menu parentMenu, Widget item) {
        // A selection with no item, or one with no parent menu, is turned into a FIRE key press.
        if (item == null) {
            handleKey(((Canvas) AppDisplay.getCanvas()).getKeyCode(Canvas.FIRE));
        } else if (parentMenu == null) {
            int keyCode = ((Canvas) AppDisplay.getCanvas()).getKeyCode(Canvas.FIRE);
            handleKey(keyCode);
        }

    }

    public final boolean handleKey(int code) {
        return super.handleKey(code);
    }

    /**
     * Joins the saved width and height as "w,h" and splits them again at the comma, so 240 and 320
     * become "240,320" and are applied back as 240 and 320. The home screen is shown before the
     * splash is closed, and the file API check runs last. Any exception is swallowed.
     */
    static void restoreState(SplashScreen splashScreen) {
        synchronized (AppDisplay.getLock()) {
            try {
                String pos = new StringBuffer().append(AppDisplay.savedWidth).append(",").append(AppDisplay.savedHeight).toString();
                if (pos != null) {
                    int j;

                    if((j = pos.indexOf(',')) != -1)
                    {
                        AppDisplay.setDimensions(Integer.parseInt(pos.substring(0, j)), Integer.parseInt(pos.substring(j + 1)));

                        HomeScreen homeScreen = HomeScreen.getInstance();
                        AppDisplay.getCanvas().show(homeScreen);
                        AppDisplay.getCanvas().close(splashScreen);
                        HomeScreen.checkFileConnectionApi();
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
