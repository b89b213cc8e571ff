/*
 * Tests the help and about screens reached through the home screen's menu, and Localizer's line
 * wrapping on its own. The first test opens each screen, checks its title, captions and wrapping,
 * and returns home with the right soft key. The second test lays out two captions at chosen widths
 * and checks where the lines break.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class HelpAboutTest {

    /** Opens the home screen's menu and chooses its item at index with the key select. */
    static void openFromMenu(int index, int select) throws Exception {
        Phone.key(Phone.RIGHT_SOFT);
        for (int i = 0; i < index; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(select);
    }

    static Vector captions(MenuScreen screen) {
        Vector captions = new Vector();
        for (int i = 0; i < screen.getItems().size(); i++) {
            captions.addElement(((Label) screen.getItems().elementAt(i)).getCaption());
        }
        return captions;
    }

    @Test
    public void helpAndAboutOpenFromTheMenuAndBackReturnsHome() throws Exception {
        Phone.start(true);
        HomeScreen home = Phone.home();

        // Help is item 0 and is chosen with right soft; about is item 1 and is chosen with fire.
        openFromMenu(0, Phone.RIGHT_SOFT);
        Phone.waitFor("help", () -> AppDisplay.getCanvas().getCurrentScreen() instanceof HelpScreen);
        HelpScreen help = HelpScreen.getInstance();
        assertEquals(Phone.text(10), help.getTitle());
        // Waits until the right soft label reads text 8, the back caption.
        Phone.waitFor("the soft keys", () -> Phone.text(8).equals(help.rightKeyLabel.getCaption()));
        int width = AppDisplay.getCanvas().getWidth();
        for (int i = 0; i < help.getItems().size(); i++) {
            Label text = (Label) help.getItems().elementAt(i);
            assertEquals(Phone.text(34 + i), text.getCaption());
            // Each paragraph must take more than one line, and no line may be wider than the
            // canvas.
            assertTrue("wrapped to the screen", text.lines.size() > 1);
            for (int j = 0; j < text.lines.size(); j++) {
                assertTrue(help.getGraphics().font.stringWidth((String) text.lines.elementAt(j)) <= width);
            }
        }
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("home", () -> AppDisplay.getCanvas().getCurrentScreen() == home);

        openFromMenu(1, Phone.FIRE);
        Phone.waitFor("about", () -> AppDisplay.getCanvas().getCurrentScreen() instanceof AboutScreen);
        Vector lines = captions(AboutScreen.getInstance());
        // The about screen has exactly one label per about line. The last one reads "1.0.0", the
        // value used when no version property is set.
        assertEquals(AppInfo.aboutLines.length, lines.size());
        assertEquals("Video Uploader", lines.elementAt(0));
        assertEquals("http://vendor.example/apps/uploader", lines.elementAt(5));
        assertEquals("1.0.0", lines.lastElement());
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("home", () -> AppDisplay.getCanvas().getCurrentScreen() == home);
    }

    @Test
    public void wrappingBreaksAtSpacesAndKeepsALongWord() throws Exception {
        Phone.start(false);
        FontWrapper font = Config.labelFont;
        Label label = new Label("The quick brown fox jumps over the lazy dog near the river bank");
        Localizer lines = new Localizer(label);
        // The width is that of the first three words, so "The quick brown" fills the first line
        // and the rest wraps after it.
        int width = font.stringWidth("The quick brown");
        lines.layout(font, width);
        assertTrue(lines.lineCount > 2);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.lineCount; i++) {
            assertTrue(lines.lineAt(i), font.stringWidth(lines.lineAt(i)) <= width);
            joined.append(i > 0 ? " " : "").append(lines.lineAt(i));
        }
        // Joining the lines with single spaces gives the caption back, which shows that each break
        // dropped exactly one space.
        assertEquals(label.getCaption(), joined.toString());

        Label longWord = new Label("a Pneumonoultramicroscopicsilicovolcanoconiosis b\nc");
        lines = new Localizer(longWord);
        // At the width of "Pneumono", "a" breaks at its space. The long word runs past the width
        // but is kept whole up to the next space, "b" ends at the new line and "c" takes the last
        // line. Index 4 is past the end and gives "".
        lines.layout(font, font.stringWidth("Pneumono"));
        assertEquals("a", lines.lineAt(0));
        assertEquals("Pneumonoultramicroscopicsilicovolcanoconiosis", lines.lineAt(1));
        assertEquals("b", lines.lineAt(2));
        assertEquals("c", lines.lineAt(3));
        assertEquals("", lines.lineAt(4));
    }
}
