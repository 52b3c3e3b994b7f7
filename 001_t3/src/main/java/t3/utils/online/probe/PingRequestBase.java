/*
 * Fixes the ping path shared by its request subclasses.
 */
package t3.utils.online.probe;

import t3.utils.online.client.ClientRequest;

abstract class PingRequestBase extends ClientRequest {
    @Override
    public String getPath() {
        return "/probe/ping";
    }
}
