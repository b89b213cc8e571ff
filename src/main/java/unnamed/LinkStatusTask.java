/*
 * Runs PluginConnection.resetConnection off the event thread, rebuilds the home layout and focuses
 * the connect panel when the content frame is present. It then alerts by status: JSON_ERROR and
 * NETWORK_ERROR give error alerts of types 1 and 3, OK gives a type 2 alert, and any other value
 * gives none.
 */
package unnamed;

final class LinkStatusTask implements Runnable {

    private final HomeScreen owner;

    LinkStatusTask(HomeScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        String status = PluginConnection.resetConnection();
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
            AppDisplay.showAlert(3, HomeScreen.getStrings().getString(11),
                    HomeScreen.getStrings().getString(13));
        } else if (status.equals("OK")) {
            AppDisplay.showAlert(2, HomeScreen.getStrings().getString(19),
                    HomeScreen.getStrings().getString(20));
        }
    }
}
