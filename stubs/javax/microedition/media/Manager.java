/*
 * Stand-in for the phone's video player (a device, not to be had here).
 * It comes before MicroEmulator's Manager on the class path, whose
 * createPlayer returns null for video. For the video types that
 * StringUtil.getMimeType gives it returns a Player that reads the stream,
 * realizes, hands out its VideoControl, starts and stops. It draws no video.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VideoControl;

public final class Manager {

    private Manager() {
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (!"video/mpeg".equals(type) && !"video/x-msvideo".equals(type) && !"video/3gpp".equals(type)
                && !"video/mpeg4".equals(type)) {
            throw new MediaException("Unsupported content type: " + type);
        }
        return new VideoPlayer(stream, type);
    }

    /** A player of a video stream that keeps its state and draws nothing. */
    static final class VideoPlayer implements Player, VideoControl {

        private InputStream stream;
        private final String type;
        private int state = UNREALIZED;
        private int length = 0;
        private Object display = null;
        private boolean visible = false;

        VideoPlayer(InputStream stream, String type) {
            this.stream = stream;
            this.type = type;
        }

        public void realize() throws MediaException {
            checkOpen();
            if (state == UNREALIZED) {
                try {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = stream.read(buffer)) > 0) {
                        length += n;
                    }
                } catch (IOException e) {
                    throw new MediaException("Cannot read the video: " + e.getMessage());
                }
                if (length == 0) {
                    throw new MediaException("Empty video");
                }
                stream = null;
                state = REALIZED;
            }
        }

        public void prefetch() throws MediaException {
            realize();
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }

        public void start() throws MediaException {
            prefetch();
            state = STARTED;
        }

        public void stop() throws MediaException {
            checkOpen();
            if (state == STARTED) {
                state = PREFETCHED;
            }
        }

        public void deallocate() {
            if (state == PREFETCHED || state == STARTED) {
                state = REALIZED;
            }
        }

        public void close() {
            state = CLOSED;
            stream = null;
        }

        public int getState() {
            return state;
        }

        public String getContentType() {
            return type;
        }

        public Control getControl(String name) {
            if (state == UNREALIZED || state == CLOSED) {
                throw new IllegalStateException("Player is not realized");
            }
            return "javax.microedition.media.control.VideoControl".equals(name) ? this : null;
        }

        public Control[] getControls() {
            return new Control[] { (Control) getControl("javax.microedition.media.control.VideoControl") };
        }

        public Object initDisplayMode(int mode, Object arg) {
            if (mode != USE_DIRECT_VIDEO || arg == null) {
                throw new IllegalArgumentException("Direct video on a Canvas only");
            }
            display = arg;
            return null;
        }

        public void setDisplayLocation(int x, int y) {
            checkDisplay();
        }

        public void setDisplayFullScreen(boolean fullScreenMode) {
            checkDisplay();
        }

        public void setVisible(boolean visible) {
            checkDisplay();
            this.visible = visible;
        }

        private void checkDisplay() {
            if (display == null) {
                throw new IllegalStateException("initDisplayMode was not called");
            }
        }

        private void checkOpen() {
            if (state == CLOSED) {
                throw new IllegalStateException("Player is closed");
            }
        }

        public long setMediaTime(long now) {
            // Ignores now, answers 0 and never throws; JSR-135 players seek and throw
            // IllegalStateException when unrealized or closed.
            return 0;
        }

        public long getMediaTime() {
            return 0;
        }

        /**
         * Always unknown, even after realize has counted the bytes.
         */
        public long getDuration() {
            return TIME_UNKNOWN;
        }

        public void setLoopCount(int count) {
        }

        /**
         * Listeners are dropped, so no PlayerListener events such as STARTED or END_OF_MEDIA are
         * ever sent, unlike JSR-135 players.
         */
        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }
    }
}
