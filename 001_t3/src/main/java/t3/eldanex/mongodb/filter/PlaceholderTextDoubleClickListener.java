/*
 * Adds a new projection row with an empty name to the placeholder's container when the label with
 * the drag-and-drop hint text is double-clicked.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class PlaceholderTextDoubleClickListener extends MouseAdapter {

    // ================================================================================
    // Fields
    // ================================================================================

    final ProjectionPlaceholder placeholder;

    // ================================================================================
    // Constructors
    // ================================================================================

    PlaceholderTextDoubleClickListener(final ProjectionPlaceholder placeholder) {
        this.placeholder = placeholder;
    }

    // ================================================================================
    // Events
    // ================================================================================

    @Override
    public void mouseDoubleClick(final MouseEvent e) {
        // The text of the hint label tells users to double-click, and this listener is what
        // carries that out.
        placeholder.container.addField("");
    }
};
