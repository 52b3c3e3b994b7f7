/*
 * State holding one "checked" Boolean for a checkbox, typed "CheckboxState" at version 1.
 * createAction turns it back into a CheckboxBinding, which takes the widget from the "checkbox"
 * param and reapplies the flag.
 */
package t3.utils.ai.widgets;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class CheckboxState extends State {
   public CheckboxState() {
   }

   public CheckboxState(Map map) {
      super(map);
   }

   @Override
   public int defaultVersion() {
      return 1;
   }

   @Override
   public String getType() {
      return "CheckboxState";
   }

   @Override
   public ArchiveImportPage createAction(StateParams params) {
      return new CheckboxBinding(this, params);
   }
}
