/*
 * Lets a click on the Collection View image act like choosing its radio button: on mouse release
 * it deselects IntelliShell, then selects and focuses Collection View.
 */
package t3.eldanex.licensing;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Listens to clicks on the Collection View selection image
 */
class CollectionViewLabelListener extends MouseAdapter {

  final CollectionViewPage page;

  CollectionViewLabelListener(CollectionViewPage page) {
    this.page = page;
  }

  @Override
  public void mouseUp(final MouseEvent e) {
    page.intelliShellButton.setSelection(false);
    page.collectionViewButton.setSelection(true);
    page.collectionViewButton.setFocus();
  }
}
