/*
 * Accessibility listener that reports the fixed name given at construction whenever SWT asks the
 * control it is attached to for its accessible name.
 */
package t3.utils.export.wizard;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

class NamedAccessibleAdapter extends AccessibleAdapter {
    final ExportDialog dialog;
    final String accessibleName;

    NamedAccessibleAdapter(ExportDialog dialog, String name) {
        this.dialog = dialog;
        this.accessibleName = name;
    }

    @Override
    public void getName(AccessibleEvent e) {
        e.result = accessibleName;
    }
}
