/*
 * Configures the shared connection store for SQL connection lists. It passes the
 * "SQLconnections.v" prefix and ".list" suffix to the base store and encodes with the ZIP codec.
 * It also lists older list files to migrate from and re-encrypts the passwords of connections
 * imported from them.
 */
package t3.utils.connman.storage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

import t3.veltavio.connection.SqlConnection;
import t3.utils.AppPaths;
import t3.utils.keystore.SslSettingsChange;

/**
 * A connection store for the shared SQL connection lists.
 */
public class SqlConnectionStore extends AbstractConnectionStore {
    public SqlConnectionStore() {
        this(null);
    }

    public SqlConnectionStore(Shell shell) {
        super(shell, "SQLconnections.v", ".list");
    }

    @Override
    public ConnectionCodec getCodec() {
        // A fresh codec is created on each call.
        return new ZipConnectionStorage();
    }

    @Override
    protected String getUpgradeMessage() {
        return "The format of the SQL connection settings shared with other " +
                "tools from your Acme suite has changed. You may still use this " +
                "application in the current version but you won't be able to " +
                "see any changes made with tools you already upgraded.";
    }

    @Override
    protected Map getLegacyFiles() {
        // LinkedHashMap keeps insertion order, so the loop yields eleven entries from version 29
        // down to 19, each paired with its own codec instance.
        Map legacyFiles = new LinkedHashMap();

        // legacy list files, newest version first
        for (int i = 29; i >= 19; i--) {
            legacyFiles.put(
                    AppPaths.resolveInRoamingDirectoryOf("SQLconnections.v" + i + ".list"),
                    new ZipConnectionStorage()
            );
        }

        return legacyFiles;
    }

    @Override
    protected void importLegacyConnections(List connections) {
        // Each imported element is cast to SqlConnection, so an element of any other type fails
        // with ClassCastException before its passwords are touched.
        for (SqlConnection connection : (List<SqlConnection>) connections) {
            SslSettingsChange.getInstance().encryptSqlConnectionPasswords(connection);
        }
    }
}
