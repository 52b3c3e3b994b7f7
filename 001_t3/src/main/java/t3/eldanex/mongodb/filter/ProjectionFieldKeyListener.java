/*
 * Turns Enter in a row's field-name combo into a run request on the container's callbacks; every
 * other key is left alone. SwtHelper.isEnterKey decides which key codes count as Enter.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import t3.utils.widgets.SwtHelper;

class ProjectionFieldKeyListener extends KeyAdapter {

    // ================================================================================
    // Fields
    // ================================================================================

    final ProjectionField projectionField;

    // ================================================================================
    // Constructors
    // ================================================================================

    ProjectionFieldKeyListener(final ProjectionField projectionField) {
        this.projectionField = projectionField;
    }

    // ================================================================================
    // Event Handlers
    // ================================================================================

    @Override
    public void keyPressed(final KeyEvent e) {
        if (SwtHelper.isEnterKey(e.keyCode)) {
            // Only keyCode is tested, so holding modifier keys with Enter still triggers the
            // request.
            projectionField.container.getCallbacks().onRunRequested();
        }
    }
};
