/*
 * Toolbar listener that builds the tutorial page when needed and then selects its tab, which
 * showTutorial has assigned by that point.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles firing off the data masking tutorial.
 */
class TutorialListener extends SelectionAdapter {
    final DataMaskingTab tab;

    TutorialListener(DataMaskingTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.showTutorial();
        tab.tabs.setSelection(tab.tutorialTab);
    }
}
