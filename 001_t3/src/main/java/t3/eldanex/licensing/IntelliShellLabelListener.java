package t3.eldanex.licensing;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Listens to clicks on the IntelliShell selection image
 */
class IntelliShellLabelListener extends MouseAdapter {

  final CollectionViewPage page;

  IntelliShellLabelListener(CollectionViewPage page) {
    this.page = page;
  }

  @Override
  public void mouseUp(final MouseEvent e) {
    // Clears the other radio first, because setSelection alone does not keep the group exclusive.
    page.collectionViewButton.setSelection(false);
    page.intelliShellButton.setSelection(true);
    // Moves focus to the chosen radio, matching a direct click on it.
    page.intelliShellButton.setFocus();
  }
}
