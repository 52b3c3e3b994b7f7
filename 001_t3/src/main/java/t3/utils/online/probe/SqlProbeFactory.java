/*
 * Builds the SQL connection test request for one SqlConnection. With only version 1 available, a
 * refusal from the server cannot be retried with an older version.
 */
package t3.utils.online.probe;

import t3.veltavio.connection.SqlConnection;
import t3.utils.online.client.ClientRequest;
import t3.utils.online.client.RequestFactory;

public class SqlProbeFactory extends RequestFactory {
    final SqlConnection sqlConnection;

    public SqlProbeFactory(final SqlConnection sqlConnection) {
        this.sqlConnection = sqlConnection;
    }

    @Override
    public int latestVersion() {
        return 1;
    }

    @Override
    public ClientRequest requestFor(final int requestVersion) {
        // Any other version throws IllegalArgumentException, which execute does not catch.
        switch (requestVersion) {
            case 1:
                return new SqlConnectionTestRequest(this);
            default:
                throw new IllegalArgumentException(String.format("version %d is not supported",
                        requestVersion));
        }
    }
}
