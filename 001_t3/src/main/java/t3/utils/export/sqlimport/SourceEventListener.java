/*
 * Forwards source selector events to the tab: a connect request goes to connectDefault, and a
 * disconnect goes to resetSource.
 */
package t3.utils.export.sqlimport;

import t3.utils.export.widgets.SourceListener;

class SourceEventListener
implements SourceListener {
    final SqlImportTab tab;

    SourceEventListener(SqlImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void onConnect() {
        this.tab.connectDefault();
    }

    @Override
    public void onDisconnect() {
        this.tab.resetSource();
    }
}
