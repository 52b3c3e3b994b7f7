/*
 * Keeps the single-document and multiple-documents tool items mutually exclusive when the
 * single-document item is clicked. It swaps both icons to match and tells the DocumentEditor which
 * mode is now active.
 */
package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class DocumentToggleListener extends SelectionAdapter {
    final ToolItem documentItem;
    final ToolItem documentsItem;
    final DocumentEditor owner;

    DocumentToggleListener(DocumentEditor source, ToolItem documentItem, ToolItem documentsItem) {
        this.owner = source;
        this.documentItem = documentItem;
        this.documentsItem = documentsItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean pushed = documentItem.getSelection();

        // Flips the other item only when both would end up in the same state. For example, pushing
        // this item while the other is pushed unpushes the other, and unpushing this one while the
        // other is unpushed pushes the other.
        if (documentsItem.getSelection() == pushed) {
            documentsItem.setSelection(!pushed);
            documentsItem.setImage(IconRegistry.getIcon(pushed ? IconKey.Documents : IconKey.DocumentsToggled));
        }

        documentItem.setImage(IconRegistry.getIcon(pushed ? IconKey.DocumentToggled : IconKey.Document));

        owner.setMultipleDocuments(!pushed);
    }
}
