/*
 * Selection listener that calls the tree view's copyBucketsFromGroup on each selection; the
 * event's details are not used.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyCollectionsListener extends SelectionAdapter {

   final OpenConnectionsTreeView owner;

   CopyCollectionsListener(OpenConnectionsTreeView owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.copyBucketsFromGroup();
      }
}
