/*
 * Fixes the connection test path for its request subclasses.
 */
package t3.utils.online.probe;

import t3.utils.online.client.ClientRequest;

public abstract class TestConnectionBase extends ClientRequest {
    @Override
    public String getPath() {
        return "/probe/testConnection";
    }
}
