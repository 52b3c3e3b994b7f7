/*
 * Version 1 ping request: it puts the owning factory's payload into the body and wraps the reply
 * in a PingResponse tied to that same owner.
 */
package t3.utils.online.probe;

import java.util.Map;

import t3.utils.online.client.Response;

public class PingRequest extends PingRequestBase {
    final ServerRequest owner;

    public PingRequest(final ServerRequest owner) {
        this.owner = owner;
        addBodyParam("payload", owner.payload);
    }

    @Override
    public int getRequestVersion() {
        return 1;
    }

    @Override
    public Response toResponse(final Map responseParams) {
        return new PingResponse(owner, responseParams);
    }
}
