package t3.utils.export.collectionimport;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * A state object for an import from a directory containing BSON files.
 */
public class BsonFolderImportState extends State {

   /**
    * Creates a new default state instance.
    */
   public BsonFolderImportState() {
   }

   /**
    * Creates a new state instance, filled with given values.
    * 
    * @param values the values to store.
    */
   public BsonFolderImportState(final Map values) {
      super(values);
   }

   @Override
   public int defaultVersion() {
      // The state format version this class writes by default.
      return 1;
   }

   @Override
   public String getType() {
      // Must equal BsonFolderImportTab.TYPE_NAME so saved states map back to this tab type.
      return "BsonFolderImportTab";
   }

   /**
    * Creates a new BSON folder import tab from this state.
    * 
    * @param params state management parameters for an import unit.
    * @return a new import unit using this state as a startup object.
    */
   public BsonFolderImportTab newTab(final StateParams params) {
      // Uses the tab's package-private state constructor, which reads every key that saveState()
      // writes.
      return new BsonFolderImportTab(this, params);
   }

   @Override
   public ArchiveImportPage createAction(final StateParams params) {
      // Restoring this state always yields a BSON folder import tab.
      return newTab(params);
   }

}
