/*
 * When the parallel-operations text field loses focus, passes it to
 * IntegerFieldParser.parseIntInRange along with the stored setting and the bounds 1 and 25, the
 * same range performOk enforces.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.appprops.AppProperties;
import t3.utils.validation.IntegerFieldParser;

class OperationsFocusLostListener extends FocusAdapter {
    final ParallelOperationsPanel panel;
    OperationsFocusLostListener(ParallelOperationsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void focusLost(FocusEvent event) {
        IntegerFieldParser.parseIntInRange(this.panel.maxOperationsText, AppProperties.getInstance().getMaxNumBackOps(), 1, 25);
    }
}
