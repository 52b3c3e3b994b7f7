package t3.eldanex.sqlmigration;

import t3.eldanex.actions.AppWindow;
import t3.utils.export.widgets.SourceListener;
import t3.veltavio.jdbc.SqlConnection;
import app.utils.connman.TransferMode;

/**
 * Connects or disconnects the source SQL connection of the migration tab from its source panel.
 */
class SourceSelectionListener implements SourceListener {

    final MainTab tab;
    final MigrationFromSqlTab owner;

    SourceSelectionListener(MainTab tab, MigrationFromSqlTab owner) {
        this.tab = tab;
        this.owner = owner;
    }

    /**
     * Lets the user pick a SQL connection; nothing changes when none is chosen.
     */
    @Override
    public void onConnect() {
        SqlConnection connection = AppWindow.current().getController().chooseSqlConnection(TransferMode.MIGRATION_FROM_SQL);
        if (connection != null) {
            // The old connection is closed only once a new one was chosen, and before it is
            // attached, so the old one is not left open beside it.
            owner.closeConnection();
            owner.attachConnection(connection);
        }
    }

    @Override
    public void onDisconnect() {
        owner.closeConnection();
    }
}
