/*
 * Runs PluginConnection.doConnect off the event thread, then has HomeScreen.refreshLayout replace
 * the loading form and focuses the connect panel. JSON_ERROR and NETWORK_ERROR each raise a type 1
 * alert with their own message; any other status, OK included, shows nothing.
 */
package unnamed;

final class RefreshStatusTask implements Runnable {

    private final HomeScreen owner;

    RefreshStatusTask(HomeScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        String status = PluginConnection.doConnect();
        HomeScreen.refreshLayout(owner);
        if (owner.containsItem(owner.contentBox)) {
            owner.setFocusedItem(owner.contentBox);
            owner.contentBox.setFocusedItem(owner.connectPanel);
            owner.requestRepaint();
        }
        if (status.equals("JSON_ERROR")) {
            AppDisplay.showAlert(1, HomeScreen.getStrings().getString(11),
                    HomeScreen.getStrings().getString(12));
        } else if (status.equals("NETWORK_ERROR")) {
            AppDisplay.showAlert(1, HomeScreen.getStrings().getString(11),
                    HomeScreen.getStrings().getString(13));
        }
    }
}
