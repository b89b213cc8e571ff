/*
 * Callbacks for a container of widgets: focus a widget, test membership and expose its items.
 */
package unnamed;

import java.util.Vector;

public interface ItemContainer
{ 
	void setFocusedItem(Widget _widget);

	boolean containsItem(Widget _view);

	Vector getItems();
}
