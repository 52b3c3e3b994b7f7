/*
 * Holds the parsed reply map and gives string access to its values; each subclass reports which
 * request version produced it.
 */
package t3.utils.online.client;

import java.util.Map;

public abstract class Response {
    private final Map values;

    public Response(final Map values) {
        this.values = values;
    }

    public String getValue(final String key) {
        return (String) values.get(key);
    }

    public abstract int getRequestVersion();
}
