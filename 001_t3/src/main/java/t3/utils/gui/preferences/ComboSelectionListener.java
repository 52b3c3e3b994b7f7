/*
 * Keeps the six slot-type combos of an AppearancePage from sharing a positive selection by
 * swapping values when one changes, then refreshes each changed slot through updateSlot.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionListener extends SelectionAdapter {
    final AppearancePage owner;
    final int index;

    ComboSelectionListener(AppearancePage owner, int shortcut) {
        this.owner = owner;
        this.index = shortcut;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        int previousIndexValue;
        int indexValue = this.owner.slotTypeCombos[this.index].getSelectionIndex();
        // Selection 0 skips the swap, so any number of combos may hold it. The loop assumes
        // slotTypeCombos has at least six entries.
        if (indexValue > 0) {
            // Another combo holding the same value takes over this combo's stored index
            for(previousIndexValue = 0; previousIndexValue < 6; ++previousIndexValue) {
                int matchIndexValue = this.owner.slotTypeCombos[previousIndexValue].getSelectionIndex();
                if (previousIndexValue != this.index && matchIndexValue == indexValue) {
                    // For example, combo 0 had stored 1 and now picks 3 while combo 2 shows 3:
                    // combo 2 is set to 1 and updated, then slot 0 is updated after the loop.
                    this.owner.slotTypeCombos[previousIndexValue].select(this.owner.slotTypeIndexes[this.index]);
                    this.owner.updateSlot(previousIndexValue);
                }
            }
        }

        this.owner.updateSlot(this.index);
    }
}
