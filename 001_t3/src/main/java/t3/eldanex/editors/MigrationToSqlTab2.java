/*
 * State for the SQL migration tab. It reports the type "MigrationToSqlTab", default version 1 and
 * the SQL migration feature. It builds its page, and that page is also what it returns as its
 * action.
 */
package t3.eldanex.editors;

import java.util.Map;

import t3.utils.Feature;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class MigrationToSqlTab2 extends State {
    public MigrationToSqlTab2() {
    }

    public MigrationToSqlTab2(Map params) {
        super(params);
    }

    @Override
    public int defaultVersion() { return 1; }

    @Override
    public String getType() {
        return "MigrationToSqlTab";
    }

    @Override
    public Feature getView() {
        return Feature.SQL_MIGRATION;
    }

    /**
     * Each call constructs a new page bound to this state and the given arguments.
     */
    public MigrationToSqlTab createPage(StateParams args) {
        return new MigrationToSqlTab(this, args);
    }

    @Override
    public ArchiveImportPage createAction(StateParams args) {
        return createPage(args);
    }
}
