/*
 * Saved form of a DatabaseInfoBar at version 1 with type "DatabaseInfoBar"; create and
 * createAction rebuild a bar from these values plus the parent, style and kind in the params.
 */
package t3.eldanex.actions;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Title: DatabaseInfoBarState<br>
 */

public class DatabaseInfoBarState extends State {

   public DatabaseInfoBarState() {
      }

   public DatabaseInfoBarState(Map oldMap) {
      super(oldMap);
      }

   @Override
   public int defaultVersion() {
      return 1;
      }

   @Override
   public String getType() {
      return "DatabaseInfoBar";
      }

   public DatabaseInfoBar create(StateParams params) {
      return new DatabaseInfoBar(this, params);
      }

   @Override
   public ArchiveImportPage createAction(StateParams params) {
      return(create(params));
      }

   }
