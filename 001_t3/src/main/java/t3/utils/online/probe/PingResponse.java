/*
 * Ping reply that checks whether the server sent back exactly the payload the owning factory sent.
 */
package t3.utils.online.probe;

import java.util.Map;

public class PingResponse extends PingResponseBase {
    final ServerRequest owner;

    public PingResponse(final ServerRequest owner, final Map values) {
        super(values);
        this.owner = owner;
    }

    @Override
    public int getRequestVersion() {
        return 1;
    }

    @Override
    public boolean payloadMatches() {
        // Compares the reply's payload value with the sent payload by string equality.
        return this.getValue("payload").equals(owner.payload);
    }
}
