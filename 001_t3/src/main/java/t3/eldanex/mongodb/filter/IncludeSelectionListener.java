/*
 * Reacts to a row's include checkbox. It enables or disables the row's inputs to match the
 * checkbox, asks the container to update its root state, then signals a change through the
 * container's callbacks.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IncludeSelectionListener extends SelectionAdapter {

    // ================================================================================
    // Fields
    // ================================================================================

    final ProjectionField projectionField;

    // ================================================================================
    // Constructors
    // ================================================================================

    IncludeSelectionListener(final ProjectionField projectionField) {
        this.projectionField = projectionField;
    }

    // ================================================================================
    // Event Handlers
    // ================================================================================

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Update enabled state
        projectionField.updateEnabled();
        // This runs after updateEnabled and before onChanged, so whatever onChanged notifies runs
        // after both updates.
        projectionField.container.updateRootState();
        projectionField.container.getCallbacks().onChanged();
    }
};
