/*
 * Shows the file browser singleton, creating it on first use.
 */
package unnamed;

final class OpenBrowserTask implements Runnable {

    public final void run() {

        FileBrowser browser = FileBrowser.getInstance();
        AppDisplay.getCanvas().show(browser);


    }
}
