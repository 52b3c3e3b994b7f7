package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Asserts that changes in the visible tab are registered.
 */
class RefreshOnSelectListener extends SelectionAdapter {

   /**
    * The tab that is notified whenever a different sub-tab is selected.
    */
   final BsonFolderImportTab owner;

   /**
    * Creates a new listener instance.
    * 
    * @param owner the window to perform the refresh on.
    */
   RefreshOnSelectListener(final BsonFolderImportTab owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(final SelectionEvent e) {
      // A tab switch only triggers change notification; no data is reloaded.
      this.owner.notifyChanged();
   }
}
