/*
 * Sets the text index version from the version combo: indexes 1 to 3 store versions 1 to 3, while
 * index 0, or -1 when nothing is selected, stores null and leaves the version unset.
 */
package t3.eldanex.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexTypeSelectionListener extends SelectionAdapter {

    final IndexEditorTab panel;

    IndexTypeSelectionListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        switch (panel.indexVersionCombo.getSelectionIndex()) {
        case 1:
            panel.model.setTextIndexVersion(Integer.valueOf(1));
            break;
        case 2:
            panel.model.setTextIndexVersion(Integer.valueOf(2));
            break;
        case 3:
            panel.model.setTextIndexVersion(Integer.valueOf(3));
            break;
        default: // default version
            panel.model.setTextIndexVersion(null);
        }
    }
}
