/*
 * Check-box handler for one mongodump flag. A checked box adds the flag to the page's settings and
 * an unchecked one removes it; the page's onEdited callback runs either way.
 */
package t3.utils.export.options;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.dump.MongodumpFlag;

class FormatItemSelectionListener extends SelectionAdapter {
    final MongodumpExportPage owner;
    final MongodumpFlag item;

    FormatItemSelectionListener(MongodumpExportPage owner, MongodumpFlag item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (((Button) e.widget).getSelection()) {
            owner.settings.addOption(item);
        } else {
            owner.settings.removeOption(item);
        }
        owner.onEdited.run();
    }
}
