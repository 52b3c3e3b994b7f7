/*
 * Refreshes the host's selection status on every mouse press. On a right-click with no text
 * selected, it moves the caret under the pointer so that context actions apply at that spot.
 */
package app.utils.docsview;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

class JsonMouseListener extends MouseAdapter {

    final ResultsViewHost host;
    final JsonView view;

    JsonMouseListener(JsonView view, ResultsViewHost host) {

        this.view = view;
        this.host = host;
    }

    @Override
    public void mouseDown(MouseEvent event) {

        host.updateSelectionStatus();

        // Only button 3, the right button in SWT numbering, goes on to move the caret.
        if (event.button != 3) {
            return;
        }

        Point range = this.view.consoleModel.getViewer().getSelectedRange();

        // The range holds offset and length; only move the caret when nothing is selected.
        if (range.y == 0) {
            this.view.adjustCaret(event.x, event.y, false);
        }
    }
}
