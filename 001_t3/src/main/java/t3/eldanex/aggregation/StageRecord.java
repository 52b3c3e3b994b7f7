/*
 * Saved state for one stage, stored under the type "StageEntry" with default version 1. Restoring
 * a record turns it back into a Stage.
 */
package t3.eldanex.aggregation;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class StageRecord extends State {
   public StageRecord() {
   }

   public StageRecord(Map data) {
      super(data);
   }

   @Override
   public int defaultVersion() {
      return 1;
   }

   @Override
   public String getType() {
      return "StageEntry";
   }

   /**
    * The record must hold the keys written by Stage.toRecord, or the Stage constructor fails while
    * unboxing them.
    */
   public Stage toStage(StateParams env) {
      return new Stage(this, env);
   }

   @Override
   public ArchiveImportPage createAction(StateParams env) {
      return this.toStage(env);
   }
}
