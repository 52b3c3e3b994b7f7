/*
 * Mirrors the single-document toggle for clicks on the multiple-documents tool item. One of the
 * two items stays pushed, both icons follow their state, and the editor's multiple-documents flag
 * equals this item's state.
 */
package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class DocumentsToggleListener extends SelectionAdapter {
    final ToolItem documentsItem;
    final ToolItem documentItem;
    final DocumentEditor owner;

    DocumentsToggleListener(DocumentEditor source, ToolItem documentsItem, ToolItem documentItem) {
        this.owner = source;
        this.documentsItem = documentsItem;
        this.documentItem = documentItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean pushed = documentsItem.getSelection();

        // Unpushing this item while the other is also unpushed pushes the other back, so one mode
        // stays selected after this handler runs.
        if (documentItem.getSelection() == pushed) {
            documentItem.setSelection(!pushed);
            documentItem.setImage(IconRegistry.getIcon(pushed ? IconKey.Document : IconKey.DocumentToggled));
        }

        documentsItem.setImage(IconRegistry.getIcon(pushed ? IconKey.DocumentsToggled : IconKey.Documents));
        owner.setMultipleDocuments(pushed);
    }
}
