package t3.eldanex.actions;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Saved state of the {@link OpenConnectionsTreeView}: its root connection nodes and whether each
 * was expanded.
 */
public class ViewState extends State {

   public ViewState() {
      }

   @SuppressWarnings("rawtypes")
   public ViewState(Map fields) {
      super(fields);
      }

   /**
    * The version used for a saved state of this kind.
    */
   @Override
   public int defaultVersion() {
      return 1;
      }

   @Override
   public String getType() {
      return "OpenConnectionsTree";
      }

   @Override
   public ArchiveImportPage createAction(StateParams params) {
      // Restoring rebuilds the tree view from this state.
      return new OpenConnectionsTreeView(this, params);
      }
}
