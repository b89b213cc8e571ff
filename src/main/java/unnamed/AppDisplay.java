package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The one full-screen canvas: holds the stack of screens, paints the
 * current one and passes it the keys.
 */
public final class AppDisplay extends Canvas {

    /** Key codes of the select key and the soft keys. */
    public static int fireKey = -5;
    public static int leftSoftKey = -6;
    public static int rightSoftKey = -7;

    /** Canvas size, as last applied by {@link #setDimensions}. */
    public static int savedWidth;
    public static int savedHeight;

    private static AppDisplay instance = null;
    private static Display display = null;
    private static final Object lock = new Object();
    private static final Hashtable images = new Hashtable();

    /** Icon of the header corners; its height is the title row's. */
    public PixelImage headerIcon;

    private final Vector screens = new Vector();

    /** Last y of a pointer drag. */
    private int pointerY;

    private AppDisplay() {
        setFullScreenMode(true);
        // Full-screen mode is set before the size is read, so the saved size is the whole canvas;
        // sizeChanged updates it later.
        savedWidth = getWidth();
        savedHeight = getHeight();
    }

    public static void setDisplay(Display newDisplay) {
        display = newDisplay;
        // Each call makes a new canvas, so any stack of screens held by the old one is dropped.
        instance = new AppDisplay();
    }

    public static AppDisplay getCanvas() {
        return instance;
    }

    public static Object getLock() {
        return lock;
    }

    /**
     * Shows a displayable of the phone, such as a text box; null shows
     * the canvas again.
     */
    public static void show(Displayable displayable) {
        // A null displayable brings the canvas back.
        display.setCurrent(displayable != null ? displayable : instance);
    }

    /** Shows an alert over the canvas: 1 error, 2 information, 3 warning. */
    public static void showAlert(int type, String title, String text) {
        // Any type other than 1 or 2 gives a warning.
        AlertType alertType = type == 1 ? AlertType.ERROR : (type == 2 ? AlertType.INFO : AlertType.WARNING);
        Alert alert = new Alert(title, text, null, alertType);
        alert.setTimeout(Alert.FOREVER);
        // The alert waits for the user; once it is dismissed the canvas shows again.
        display.setCurrent(alert, instance);
    }

    /** Loads an image resource once and keeps it. */
    public static PixelImage getImage(String path) {
        PixelImage image = (PixelImage) images.get(path);
        if (image == null) {
            try {
                // On failure null is returned and nothing is cached, so the next call tries the
                // load again.
                image = PixelImage.loadImage(path);
                images.put(path, image);
            } catch (IOException e) {
                EmptyHooks.debug();
            }
        }
        return image;
    }

    /** Applies a canvas size to every screen. */
    public static void setDimensions(int width, int height) {
        savedWidth = width;
        savedHeight = height;
        // Before setDisplay there is no canvas; only the size is stored.
        for (int i = 0; instance != null && i < instance.screens.size(); i++) {
            ((MenuScreen) instance.screens.elementAt(i)).invalidate(width, height);
        }
    }

    /** Repaints the current screen whole. */
    public static void update() {
        // Needs the canvas from setDisplay; with no screen on the stack nothing happens.
        MenuScreen screen = instance.getCurrentScreen();
        if (screen != null) {
            screen.invalidate(savedWidth, savedHeight);
            instance.repaint();
        }
    }

    /**
     * Runs on the timer thread. onShow is called only if the screen is still on top, so a screen
     * closed or covered in the meantime is not shown. The lock keeps key handling and painting out
     * until it is done.
     */
    static void runDelayed(AppDisplay owner, MenuScreen screen) {
        synchronized (lock) {
            if (owner.getCurrentScreen() == screen) {
                screen.onShow();
                owner.paintScreen(screen);
            }
        }
    }

    public void setFrameImages(PixelImage topLeft, PixelImage topRight, PixelImage bottomLeft, PixelImage bottomRight) {
        headerIcon = topLeft;
    }

    public MenuScreen getCurrentScreen() {
        // The stack has its own monitor, separate from the paint and key lock.
        synchronized (screens) {
            return screens.isEmpty() ? null : (MenuScreen) screens.lastElement();
        }
    }

    public int getScreenHeight() {
        return getHeight();
    }

    /** Puts a screen on top; its onShow follows from the timer. */
    public void show(MenuScreen screen) {
        // Showing the top screen again does nothing: no onHide and no second onShow.
        MenuScreen previous = getCurrentScreen();
        if (previous == screen) {
            return;
        }
        if (previous != null) {
            previous.onHide();
        }
        synchronized (screens) {
            // Removing first moves a screen that is already on the stack to the top, so it is
            // never stacked twice.
            screens.removeElement(screen);
            screens.addElement(screen);
        }
        screen.setListener(screen);
        screen.invalidate(getWidth(), getHeight());
        display.setCurrent(this);
        // onShow runs after this method returns, through runDelayed on the timer thread.
        StringUtil.timer.schedule(new DelayedCall(this, screen), 0L);
        repaint();
    }

    /** Takes a screen off the stack; the one below shows again. */
    public void close(MenuScreen screen) {
        MenuScreen previous = getCurrentScreen();
        synchronized (screens) {
            screens.removeElement(screen);
        }
        MenuScreen current = getCurrentScreen();
        // Only closing the top screen hides it and shows the one below. Closing a lower screen, or
        // the last one, just removes it.
        if (previous == screen && current != null) {
            screen.onHide();
            current.invalidate(getWidth(), getHeight());
            StringUtil.timer.schedule(new DelayedCall(this, current), 0L);
            repaint();
        }
    }

    public void paintScreen(MenuScreen screen) {
        if (screen == getCurrentScreen()) {
            repaint();
        }
    }

    protected void paint(Graphics g) {
        synchronized (lock) {
            MenuScreen screen = getCurrentScreen();
            if (screen != null) {
                // Painting holds the same lock as key handling, so a screen is never painted
                // halfway through a key.
                screen.paint(new GfxContext(g));
            }
        }
    }

    protected void showNotify() {
        // Coming back from an alert or a text box lays out and repaints the whole screen.
        update();
    }

    protected void sizeChanged(int width, int height) {
        setDimensions(width, height);
    }

    protected void keyPressed(int keyCode) {
        MenuScreen screen = getCurrentScreen();
        if (screen != null) {
            synchronized (lock) {
                screen.handleKey(keyCode);
            }
            repaint();
        }
    }

    protected void pointerPressed(int x, int y) {
        // The press point is the origin of the first drag step.
        pointerY = y;
    }

    /** A drag scrolls the current screen, on devices with a pointer. */
    protected void pointerDragged(int x, int y) {
        MenuScreen screen = getCurrentScreen();
        if (screen != null) {
            synchronized (lock) {
                // The step is the change since the last event: a press at y 100 dragged to 90
                // scrolls by -10.
                screen.scrollBy(y - pointerY);
                screen.invalidate(getWidth(), getHeight());
            }
            pointerY = y;
            repaint();
        }
    }

    protected void keyRepeated(int keyCode) {
        MenuScreen screen = getCurrentScreen();
        if (screen != null) {
            synchronized (lock) {
                screen.handleRepeat(keyCode);
            }
            repaint();
        }
    }
}
