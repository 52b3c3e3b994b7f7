package t3.eldanex.actions.currentop;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Saved form of a current operations tab: its connection, the server it is limited to (if any)
 * and the view mode.
 */
public class ChartHandlerState extends State {

   public ChartHandlerState() {
      }

   @SuppressWarnings("rawtypes")
   public ChartHandlerState(Map fields) {
      super(fields);
      }

   @Override
   public int defaultVersion() {
      return 1;
      }

   @Override
   public String getType() {
      return ChartHandler.TAB_TYPE;
      }

   @Override
   public ArchiveImportPage createAction(StateParams params) {
      // Rebuilds the tab from this state; the operations are read again once its connection is
      // found.
      return new ChartHandler(this, params);
      }
}
