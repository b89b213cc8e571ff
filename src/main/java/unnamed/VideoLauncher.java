/*
 * Runs an entry's default action on its own thread. Directories and ".." change directory, video
 * files open the action menu, and other files do nothing.
 */
package unnamed;

final class VideoLauncher implements Runnable {

    private final String path;
    private final FileBrowser owner;

    VideoLauncher(FileBrowser owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    public final void run() {
        if (path.endsWith("/") || path.equals("..")) {
            owner.changeDir(path);
        } else if (StringUtil.isVideoFile(path)) {
            FileBrowser.showActionMenuOf(owner);
        }
    }
}
