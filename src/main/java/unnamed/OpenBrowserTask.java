package unnamed;

final class OpenBrowserTask implements Runnable {

    public final void run() {

        FileBrowser browser = FileBrowser.getInstance2();
        AppDisplay.getCanvas().show(browser);


    }
}
