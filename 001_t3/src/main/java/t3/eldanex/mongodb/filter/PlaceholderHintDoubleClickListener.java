/*
 * Adds a new projection row with an empty name to the placeholder's container on a double-click.
 * ProjectionPlaceholder attaches this listener to its header label.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class PlaceholderHintDoubleClickListener extends MouseAdapter {

    // ================================================================================
    // Fields
    // ================================================================================

    final ProjectionPlaceholder placeholder;

    // ================================================================================
    // Constructors
    // ================================================================================

    PlaceholderHintDoubleClickListener(final ProjectionPlaceholder placeholder) {
        this.placeholder = placeholder;
    }

    // ================================================================================
    // Event Handlers
    // ================================================================================

    @Override
    public void mouseDoubleClick(final MouseEvent e) {
        // Only a double-click triggers this; a single click on the header leaves the container
        // unchanged.
        placeholder.container.addField("");
    }
};
