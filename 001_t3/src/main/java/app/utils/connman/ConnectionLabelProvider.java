/*
 * Supplies the Source column text for rows of the import table: the source name of a connection's
 * provider, or a fixed default label when the provider is null or its name is empty.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ConnectionLabelProvider extends ColumnLabelProvider {
    final ImportConnectionsDialog dialog;

    ConnectionLabelProvider(ImportConnectionsDialog parent) {
        this.dialog = parent;
    }

    @Override
    public String getText(Object element) {
        ConnectionProvider sslCtxtType;

        // Rows that are not connection infos get an empty cell.
        if (element == null || !(element instanceof MongoConnectionInfo)) {
            return "";
        } else {
            sslCtxtType = ((MongoConnectionInfo) element).getSslContextType();

            String provider = sslCtxtType != null ? sslCtxtType.getSourceName() : "";

            return provider.isEmpty() ? "Studio 3T" : provider;

        }
    }
}
