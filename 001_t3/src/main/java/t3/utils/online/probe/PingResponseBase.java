/*
 * Base ping reply that adds one check: whether the returned payload matches the sent one.
 */
package t3.utils.online.probe;

import java.util.Map;

import t3.utils.online.client.Response;

public abstract class PingResponseBase extends Response {
    public PingResponseBase(final Map values) {
        super(values);
    }

    public abstract boolean payloadMatches();
}
