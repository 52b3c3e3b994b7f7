/*
 * Reply to the SQL connection test; it keeps the factory that built the request and reports
 * version 1.
 */
package t3.utils.online.probe;

import java.util.Map;

public class SqlConnectionTestResponse extends SqlConnectionTestResponseBase {
    final SqlProbeFactory owner;

    public SqlConnectionTestResponse(final SqlProbeFactory owner, final Map values) {
        super(values);
        this.owner = owner;
    }

    @Override
    public int getRequestVersion() {
        return 1;
    }
}
