/*
 * Accessibility listener that answers every accessible-name request with the label fixed at
 * construction.
 */
package t3.utils.export.wizard;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

class SecondNamedAccessibleAdapter extends AccessibleAdapter {
    final ExportDialog dialog;
    final String accessibleLabel;

    SecondNamedAccessibleAdapter(ExportDialog dialog, String label) {
        this.dialog = dialog;
        this.accessibleLabel = label;
    }

    @Override
    public void getName(AccessibleEvent e) {
        e.result = accessibleLabel;
    }
}
