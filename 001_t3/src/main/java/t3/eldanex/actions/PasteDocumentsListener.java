package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsViewPanel;

/**
 * A selection pastes the clipboard's documents into the active documents view, if there is one.
 */
class PasteDocumentsListener extends SelectionAdapter {

   final MainMenuBuilder owner;

   PasteDocumentsListener(MainMenuBuilder owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // Null means there is no active documents view to paste into.
      DocsViewPanel panel = owner.findDocsView();
      // Without one the click does nothing and gives no message.
      if (panel != null) {
         panel.pasteDocuments();
         }
      }
}
