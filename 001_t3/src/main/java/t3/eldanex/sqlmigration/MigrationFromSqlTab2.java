/*
 * State record for the SQL migration view. Its type name is MigrationFromSqlTab, it is tied to
 * Feature.SQL_MIGRATION and its default version is 1, and its action is a MigrationFromSqlTab
 * built from this state and the given parameters.
 */
package t3.eldanex.sqlmigration;

import java.util.Map;

import t3.utils.Feature;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class MigrationFromSqlTab2 extends State {
    public MigrationFromSqlTab2() {
    }
    public MigrationFromSqlTab2(Map raw) {
        super(raw);
    }
    @Override public int defaultVersion() {
        return 1;
    }
    @Override public String getType() {
        return "MigrationFromSqlTab";
    }
    @Override public Feature getView() {
        return Feature.SQL_MIGRATION;
    }
    
    public MigrationFromSqlTab newTab(StateParams params) {
        return new MigrationFromSqlTab(this, params);
    }
    
    @Override public ArchiveImportPage createAction(StateParams params) {
        return newTab(params);
    }
}
