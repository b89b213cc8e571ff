/*
 * Builds one help screen, made on first use, with a back item in its menu and strings 34 through
 * 37 as wrapped labels below it. Selecting back closes the screen on the shared canvas.
 */
package unnamed;

/**
 * Help screen: how to link, browse, view and upload, wrapped to the screen.
 */
public final class HelpScreen extends BaseScreen {

    private static HelpScreen instance = null;
    private static LocalizedStrings strings = LocalizedStrings.current();
    private Label backItem = new Label(AppDisplay.getImage("/empty.png"), strings.getString(8));

    private HelpScreen() {
        setTitleText(strings.getString(10));
        Menu menu = new Menu("");
        setFocus(menu);
        menu.addItem(backItem);

        // Ids 34 to 37 inclusive give four paragraphs, and the help test expects their captions in
        // this order.
        for (int id = 34; id <= 37; id++) {
            Label text = new Label(strings.getString(id));
            // The wrap width is the canvas width at construction less 14, and it is not updated
            // afterwards because the instance is reused.
            text.setWrapWidth(AppDisplay.getCanvas().getWidth() - 14);
            text.setPadding(2, 2);
            text.setBackgroundColor(-2);
            addItem(text);
        }
    }

    public static HelpScreen getInstance() {
        if (instance == null) {
            instance = new HelpScreen();
        }
        return instance;
    }

    public final void onItemSelected(Menu parentMenu, Widget item) {
        if (item == backItem) {
            AppDisplay.getCanvas().close(this);
        }
    }
}
