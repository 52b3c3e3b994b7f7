/*
 * Key listener for the import table that runs the panel's onDelete callback when DEL is pressed;
 * what gets deleted is up to that callback.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class DeleteKeyListener extends KeyAdapter {
    final JsonImportPanel panel;

    DeleteKeyListener(final JsonImportPanel panel) {
        this.panel = panel;
    }

    @Override
    public void keyPressed(final KeyEvent event) {
        // DEL key
        if (event.character == '\u007f') {
            this.panel.onDelete.run();
        }
    }
}
