/*
 * Stand-in: JSR-135's VideoControl, which MicroEmulator's jars lack. Only the
 * members that FileBrowser.showFile calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VideoControl extends Control {

    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplayFullScreen(boolean fullScreenMode) throws javax.microedition.media.MediaException;

    void setVisible(boolean visible);
}
