/*
 * Switches the controller to stages focus mode, then focuses the editor of the stage tab that is
 * currently selected. Finally it refreshes the stage buttons and notifies listeners of the change.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.GuiConstants;

class StagesModeAdapter extends SelectionAdapter {
   final AggregationComposite controller;

   StagesModeAdapter(AggregationComposite controller) {
      this.controller = controller;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // Set before updateToolbarState so the toolbar reflects the new mode.
      this.controller.focusMode = GuiConstants.STAGES;
      this.controller.updateToolbarState();
      int stageIdx = this.controller.tabFolder.getSelectionIndex();
      // Tab 0 is not a stage tab, so tab i maps to stageTabs entry i - 1. For example, selected
      // tab 2 focuses stageTabs.get(1), while tab 0 or no selection (-1) focuses nothing.
      if (stageIdx >= 1 && stageIdx <= this.controller.stageTabs.size()) {
         this.controller.stageTabs.get(stageIdx - 1).focusEditor();
      }

      this.controller.updateStageButtons();
      this.controller.notifyChanged();
   }
}
