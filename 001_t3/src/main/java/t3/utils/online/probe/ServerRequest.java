/*
 * Factory for ping requests that carry a payload string chosen by the caller; PingRequest sends it
 * and PingResponse compares the echo against it.
 */
package t3.utils.online.probe;

import t3.utils.online.client.ClientRequest;
import t3.utils.online.client.RequestFactory;

public class ServerRequest extends RequestFactory {
    final String payload;

    public ServerRequest(final String payload) {
        this.payload = payload;
    }

    @Override
    public int latestVersion() {
        return 1;
    }

    @Override
    public ClientRequest requestFor(final int version) {
        // Only version 1 exists; any other number throws IllegalArgumentException.
        switch (version) {
            case 1:
                return new PingRequest(this);
            default:
                throw new IllegalArgumentException(String.format("version %d is not supported",
                        version));
        }
    }
}
