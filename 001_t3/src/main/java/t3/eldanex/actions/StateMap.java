/*
 * Saved state record tagged with the type name CollationOptionsComposite at version 1. Restoring
 * it builds a new CollationOptionsComposite from this state and the given parameters.
 */
package t3.eldanex.actions;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Saved state of a {@link CollationOptionsComposite}.
 */
public class StateMap extends State {

   public StateMap() {
      }

   /**
    * Rebuilds the state from a raw field map, which is handed unchanged to the State base.
    */
   @SuppressWarnings("rawtypes")
   public StateMap(Map fields) {
      super(fields);
      }

   @Override
   public int defaultVersion() {
      return 1;
      }

   @Override
   public String getType() {
      return "CollationOptionsComposite";
      }

   @Override
   public ArchiveImportPage createAction(StateParams params) {
      return new CollationOptionsComposite(this, params);
      }
}
