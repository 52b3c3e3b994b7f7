/*
 * Forwards a change of a row's include/exclude operation combo to the container's callbacks as
 * onChanged, so the new operation is reported like any other edit.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OperationSelectionListener extends SelectionAdapter {
    final ProjectionField projectionField;

    OperationSelectionListener(final ProjectionField projectionField) {
        this.projectionField = projectionField;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        projectionField.container.getCallbacks().onChanged();
    }
};
