/*
 * A double-click on the comparison list edits the selected comparison through the owning tab, as
 * Enter does.
 */
package t3.compare2;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickConfigureListener extends MouseAdapter {
    DoubleClickConfigureListener(ComparisonTab comparisonTab) {
        this.owner = comparisonTab;
    }

    final ComparisonTab owner;

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.editSelectedComparison();
    }
}
