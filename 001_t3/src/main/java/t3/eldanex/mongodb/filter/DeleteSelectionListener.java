/*
 * Removes a projection row when its delete tool item is pressed. The row's state is unregistered,
 * its widget is disposed, and it is then removed from its container, in that order.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteSelectionListener extends SelectionAdapter {

    // ================================================================================
    // Fields
    // ================================================================================

    final ProjectionField projectionField;

    // ================================================================================
    // Constructors
    // ================================================================================

    DeleteSelectionListener(final ProjectionField projectionField) {
        this.projectionField = projectionField;
    }

    // ================================================================================
    // Event Handlers
    // ================================================================================

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // The container is still read through projectionField after dispose; it is a plain Java
        // field, so disposing the widget does not clear it.
        final ProjectionField f = projectionField;
        f.unregisterState();
        f.dispose();
        projectionField.container.removeField(f);
    }
};
