/*
 * Reply to the connection test request; it keeps the factory that built the request and reports
 * version 1.
 */
package t3.utils.online.probe;

import java.util.Map;

public class ConnectionTestResponse extends ConnectionTestResponseBase {
    final ConnectionTestFactory owner;

    public ConnectionTestResponse(final ConnectionTestFactory owner, final Map values) {
        super(values);
        this.owner = owner;
    }

    @Override
    public int getRequestVersion() {
        return 1;
    }
}
