/*
 * Adds a new projection row with an empty name to the placeholder's container when the
 * placeholder's footer label is double-clicked. A single click on the footer does nothing.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class PlaceholderFooterDoubleClickListener extends MouseAdapter {

    // ================================================================================
    // Fields
    // ================================================================================

    final ProjectionPlaceholder placeholder;

    // ================================================================================
    // Constructors
    // ================================================================================

    PlaceholderFooterDoubleClickListener(final ProjectionPlaceholder placeholder) {
        this.placeholder = placeholder;
    }

    // ================================================================================
    // Local Events
    // ================================================================================

    @Override
    public void mouseDoubleClick(final MouseEvent e) {
        // Each double-click adds one more row. Repeated double-clicks add repeated rows, none of
        // them named.
        placeholder.container.addField("");
    }
};
