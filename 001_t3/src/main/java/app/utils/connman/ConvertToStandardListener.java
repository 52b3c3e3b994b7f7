/*
 * Handles the Convert to Standard checkbox of ExportUriDialog. Unchecking it re-renders the
 * original URI. Checking it runs replica set discovery; on a direct result it stores a
 * standard-format replica set copy of the connection, with the discovered members as its servers,
 * and then re-renders.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.ReplicaSetMember;
import t3.utils.connman.model.DBServerDescription;

class ConvertToStandardListener extends SelectionAdapter {
    final ExportUriDialog dialog;

    ConvertToStandardListener(ExportUriDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if(!dialog.convertButton.getSelection()) {
            dialog.updateUri();
            return;
        }
        dialog.connection.discoverReplicaSet(
                dialog.getShell()
                , this.dialog.exporter
                , discovery -> {
                    // The checkbox follows the discovery outcome, so a non-direct result unchecks
                    // it and the URI text stays on the original connection.
                    dialog.convertButton.setSelection(((ConnectResult) discovery).isDirect());
                    if(((ConnectResult) discovery).isDirect()) {
                        dialog.standardConnection = MongoConnectionInfo.copyOf(dialog.connection);
                        dialog.standardConnection.setConnectionType(ConnectionType.REPLICA_SET);
                        dialog.standardConnection.setConnectionStringFormat(ConnectionStringFormat.STANDARD);

                        List<DBServerDescription> hosts = new ArrayList<>();

                        // Each member becomes one host/port server, so three discovered members
                        // give a three-element server array.
                        for (ReplicaSetMember member : (List<ReplicaSetMember>) ((ConnectResult) discovery).getSettings().getReplicaSetMembers())
                            hosts.add(new DBServerDescription(member.getHost(), member.getPort()));

                        DBServerDescription[] ss = new DBServerDescription[hosts.size()];
                        hosts.toArray(ss);
                        dialog.standardConnection.setServers(ss);
                        dialog.updateUri();
                    }
                });
    }
}
