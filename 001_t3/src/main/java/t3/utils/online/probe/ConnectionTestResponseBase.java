package t3.utils.online.probe;

import java.util.Map;

import t3.utils.online.client.Response;

/**
 * Common parent for all response versions; adds nothing beyond the raw map.
 */
public abstract class ConnectionTestResponseBase extends Response {

    /**
     * Passes the raw response map to Response unchanged.
     */
    public ConnectionTestResponseBase(Map map) {
    	super(map);
    }
}
