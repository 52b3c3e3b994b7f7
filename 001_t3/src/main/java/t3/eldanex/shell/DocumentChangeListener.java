/*
 * Relays every content change of the editor's document to the panel once the change has been
 * applied. The before-change callback is left empty on purpose.
 */
package t3.eldanex.shell;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

/**
 * Tells the editor panel that its document content changed.
 */
class DocumentChangeListener implements IDocumentListener {
    final ShellEditorPanel owner;

    DocumentChangeListener(ShellEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void documentAboutToBeChanged(DocumentEvent event) {
    }

    @Override
    public void documentChanged(DocumentEvent event) {
        owner.onDocumentChanged();
    }
}
