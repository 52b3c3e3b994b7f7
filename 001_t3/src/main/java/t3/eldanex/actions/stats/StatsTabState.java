package t3.eldanex.actions.stats;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Saved form of a statistics tab: the tab's type, its connection, database and collection, and
 * the view mode. Restoring builds the tab of that type again and reads the statistics afresh.
 */
public class StatsTabState extends State {

   /**
    * Key under which the concrete tab type is stored; getType reads it back.
    */
   static final String TAB_TYPE_KEY = "tabType";

   /**
    * Leaves the type unset; only a state with a stored type can be restored.
    */
   public StatsTabState() {
      }

   /**
    * The type must be one of the five tab types that createAction knows.
    */
   public StatsTabState(String tabType) {
      put(TAB_TYPE_KEY, tabType);
      }

   @SuppressWarnings("rawtypes")
   public StatsTabState(Map fields) {
      super(fields);
      }

   @Override
   public int defaultVersion() {
      return 1;
      }

   @Override
   public String getType() {
      // This is the stored tab type, so states of different tab kinds differ here.
      return (String) get(TAB_TYPE_KEY);
      }

   @Override
   public ArchiveImportPage createAction(StateParams params) {
      // An unknown type throws instead of building the wrong tab.
      switch (getType()) {
         case CollectionStatsTab.TAB_TYPE:
            return new CollectionStatsTab(this, params);
         case DatabaseStatsTab.TAB_TYPE:
            return new DatabaseStatsTab(this, params);
         case AllStatsTab.TAB_TYPE:
            return new AllStatsTab(this, params);
         case ServerInfoTab.TAB_TYPE:
            return new ServerInfoTab(this, params);
         case IndexPropertiesTab.TAB_TYPE:
            return new IndexPropertiesTab(this, params);
         default:
            throw new IllegalStateException("Unknown statistics tab type: " + getType());
         }
      }
}
