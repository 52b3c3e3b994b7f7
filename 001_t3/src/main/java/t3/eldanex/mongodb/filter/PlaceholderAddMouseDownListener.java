/*
 * Adds a new projection row with an empty name to the placeholder's container on mouse down.
 * ProjectionPlaceholder attaches it to its add icon, so a single press is enough there, while the
 * placeholder's three labels respond only to double-clicks.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class PlaceholderAddMouseDownListener extends MouseAdapter {

    // ================================================================================
    // Fields
    // ================================================================================

    final ProjectionPlaceholder placeholder;

    // ================================================================================
    // Constructors
    // ================================================================================

    PlaceholderAddMouseDownListener(final ProjectionPlaceholder placeholder) {
        this.placeholder = placeholder;
    }

    // ================================================================================
    // Mouse Event Handlers
    // ================================================================================

    @Override
    public void mouseDown(final MouseEvent e) {
        // addField is called with an empty string, so the new row starts with a blank name.
        placeholder.container.addField("");
    }
};
