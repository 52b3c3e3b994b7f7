/*
 * State for a combo with "items" (a List of strings) and "text", typed "ComboState" at version 1.
 * createAction rebuilds a ComboBinding that reapplies both to the "combo" taken from the params.
 */
package t3.utils.ai.widgets;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class ComboState extends State {
   public ComboState() {
   }

   public ComboState(Map map) {
      super(map);
   }

   @Override
   public int defaultVersion() {
      return 1;
   }

   @Override
   public String getType() {
      return "ComboState";
   }

   @Override
   public ArchiveImportPage createAction(StateParams params) {
      return new ComboBinding(this, params);
   }
}
