/*
 * Selection listener that opens a history view for the first kind of tab that the application
 * window reports for the builder's session.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.aggregation.AggregationComposite;
import t3.eldanex.actions2.SqlTabPanel;
import t3.eldanex.shell.IntelliShellComposite;

/**
 * Action handler - opens the history of the current collection, shell, SQL or aggregation tab
 */
class ActionRefreshAll extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionRefreshAll(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The lookups run in a fixed order: collection tab, shell, SQL panel, then aggregation.
        // Each hit returns early, so at most one history opens per click.
        BaseCollectionTab tab = owner.appWindow.getCollectionTab(owner.session);
        if (tab != null) {
            tab.openHistory();
            return;
        }

        IntelliShellComposite intelliShell = owner.appWindow.getIntelliShell(owner.session);
        if (intelliShell != null) {
            // The shell's history is reached through its controller rather than through the
            // composite itself.
            intelliShell.getController().openHistory();
            return;
        }

        SqlTabPanel sqlPanel = owner.appWindow.getSqlTab(owner.session);
        if (sqlPanel != null) {
            sqlPanel.openHistory();
            return;
        }

        AggregationComposite aggregation = owner.appWindow.getAggregationComposite(owner.session);
        // If all four lookups return null, the click does nothing.
        if (aggregation != null) {
            aggregation.openHistory();
        }
    }
}
