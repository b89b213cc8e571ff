/*
 * Opens a file-browser entry on its own thread. Directories and ".." change directory, and any
 * other name goes to FileBrowser.showFile.
 */
package unnamed;

final class PathOpener implements Runnable {

    private final String path;
    private final FileBrowser owner;

    PathOpener(FileBrowser owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    public final void run() {
        if (path.endsWith("/") || path.equals("..")) {
            owner.changeDir(path);
        } else {
            owner.showFile(path);
        }
    }
}
