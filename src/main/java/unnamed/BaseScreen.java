/*
 * Gives the screens built on it a shared look: a header and footer padded to the canvas width and
 * a 24-pixel tiled body background. All three images sit in static fields that the static block
 * builds before any constructor runs. The constructor hands them to the header, footer and body,
 * and invalidate rebuilds the width-dependent pair when the size changes. paint also gives a
 * focused, active menu a selection if it has none.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BaseScreen extends MenuScreen {

    private static PixelImage headerBg = null;
    private static PixelImage tileBg = null;
    private static PixelImage footerBg = null;

    public BaseScreen() {
        header.setImages(headerBg, headerBg);
        ((RowLayout) header.getSecondItem()).setHeight(headerBg.image.getHeight() - 1);

        titleBar.setForegroundColor(0xffffff);
        leftKeyLabel.setForegroundColor(0xffffff);
        rightKeyLabel.setForegroundColor(0xffffff);
        leftKeyLabel.font = ImageTools.secondaryCodec;

        leftKeyLabel.setPadding(0, 0);
        rightKeyLabel.font = ImageTools.secondaryCodec;
        rightKeyLabel.setPadding(0, 0);

        footer.setImages(footerBg, footerBg);
        setImages(tileBg, tileBg);
    }

    private static void loadBackgrounds(int w) {
        headerBg = AppDisplay.getImage("/headerbg.png");
        headerBg = ImageTools.mirrorPad(w, headerBg.image.getHeight(), headerBg);

        footerBg = AppDisplay.getImage("/footerbg.png");
        // On touch screens the footer is made half again as tall before it is padded to width, so
        // a 20 px footer becomes 30 px.
        if (((Canvas) AppDisplay.getCanvas()).hasPointerMotionEvents()) {
            footerBg = footerBg.scaleTo(footerBg.image.getWidth(),
                    (int) (footerBg.image.getHeight() * 1.5));
        }
        footerBg = ImageTools.mirrorPad(w, footerBg.image.getHeight(), footerBg);
    }

    static {
        loadBackgrounds(((Canvas) AppDisplay.getCanvas()).getWidth());
        PixelImage tileTmp = AppDisplay.getImage("/screenbg.png");
        ((Canvas) AppDisplay.getCanvas()).getWidth();
        AppDisplay.getCanvas().getScreenHeight();
        final int TILE_SIZE = 24;
        PixelImage tiledBg = new PixelImage(Image.createImage(TILE_SIZE, TILE_SIZE));
        GfxContext g2 = new GfxContext(tiledBg.image.getGraphics());
        // Copies step by the source tile's size while the start is at most 24, so the last copy
        // may run past the edge and is clipped; a 10 px tile is drawn at 0, 10 and 20.
        for (int xc = 0; xc <= TILE_SIZE; xc += tileTmp.image.getWidth()) {
            for (int yc = 0; yc <= TILE_SIZE; yc += tileTmp.image.getHeight()) {
                g2.drawImage(tileTmp, xc, yc, Graphics.TOP | Graphics.LEFT);
            }
        }
        tileBg =  tiledBg ;
    }

    public final boolean paint(GfxContext g2) {
        boolean ret = super.paint(g2);
        // After painting, a focused, active menu with no selection (index below 0) gets its first
        // item selected, and another repaint is requested to show it.
        if ((focused != null) && focused.active
                && (focused.selectedIndex < 0)) {
            focused.selectItem(0);
            requestRepaint();
        }

        return ret;
    }

    public void invalidate(int width, int height) {
        super.invalidate(width, height);
        // Only the header and footer depend on width; the 24-pixel tile is reused as it is.
        loadBackgrounds(width);
        header.setImages(headerBg, headerBg);
        footer.setImages(footerBg, footerBg);
    }
}
