/*
 * Version 1 connection test: it serializes the factory's ConnectionNode into the body and wraps
 * the reply in a ConnectionTestResponse.
 */
package t3.utils.online.probe;

import java.util.Map;

import t3.utils.online.client.Response;

public class TestConnectionRequest extends TestConnectionBase {
    final ConnectionTestFactory owner;

    public TestConnectionRequest(final ConnectionTestFactory owner) {
        this.owner = owner;
        // Set in the constructor, so the body holds the node's serialized state as it was when the
        // request was built.
        this.addBodyParam("connectionInfoState",
                ConnectionTestFactory.serialize(owner.node));
    }

    @Override
    public int getRequestVersion() {
        return 1;
    }

    @Override
    public Response toResponse(Map responseParams) {
        return new ConnectionTestResponse(owner, responseParams);
    }
}
