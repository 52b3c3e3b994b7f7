/*
 * Maps the 2dsphere version combo onto the model: indexes 1, 2 and 3 set sphere index versions 1,
 * 2 and 3, while index 0, or -1 when nothing is selected, resets the version to null.
 */
package t3.eldanex.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SecondaryTypeSelectionListener extends SelectionAdapter {

    final IndexEditorTab panel;

    SecondaryTypeSelectionListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        switch (panel.sphereVersionCombo.getSelectionIndex()) {
        case 1: // 2dsphere Version 1
            panel.model.setSphereIndexVersion(Integer.valueOf(1));
            break;
        case 2: // Version 2
            panel.model.setSphereIndexVersion(Integer.valueOf(2));
            break;
        case 3: // Version 3
            panel.model.setSphereIndexVersion(Integer.valueOf(3));
            break;
        default: // Default
            panel.model.setSphereIndexVersion(null);
        }
    }
}
