/*
 * Version 1 SQL connection test: it serializes the factory's SqlConnection into the body and wraps
 * the reply in a SqlConnectionTestResponse.
 */
package t3.utils.online.probe;

import java.util.Map;

import t3.utils.online.client.Response;

public class SqlConnectionTestRequest extends SqlConnectionTestBase {
    final SqlProbeFactory owner;

    public SqlConnectionTestRequest(final SqlProbeFactory owner) {
        this.owner = owner;
        // Serialized once, when the request is built, through the helper inherited from
        // RequestFactory.
        this.addBodyParam("sqlConnectionInfoState",
                SqlProbeFactory.serialize(owner.sqlConnection));
    }

    @Override
    public int getRequestVersion() {
        return 1;
    }

    @Override
    public Response toResponse(Map responseParams) {
        return new SqlConnectionTestResponse(owner, responseParams);
    }
}
