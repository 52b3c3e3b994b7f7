/*
 * Builds one versioned request: subclasses supply the path, the version number and how to turn the
 * reply map into a Response, while this class collects query parameters, headers and body
 * parameters. The query string and body are rendered as UTF-8 form-encoded key=value pairs joined
 * by '&'. The client reads the path, query string, headers and body when sending, then hands the
 * parsed reply map to toResponse.
 */
package t3.utils.online.client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class ClientRequest {
    /**
     * Each map keeps one value per key, so adding the same key again replaces the earlier value;
     * HashMap gives the pairs no fixed order.
     */
    private final Map<String, String> queryParams = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> bodyParams = new HashMap<>();

    public abstract String getPath();
    public abstract int getRequestVersion();
    public abstract Response toResponse(final Map responseParams);

    public void addQueryParam(final String key, final String value) {
        this.queryParams.put(key, value);
    }

    public void addHeader(final String key, final String value) {
        this.headers.put(key, value);
    }

    public void addBodyParam(final String key, final String value) {
        this.bodyParams.put(key, value);
    }

    public String getQueryString() {
        return encodeParams(queryParams);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return encodeParams(bodyParams);
    }

    /**
     * Keys and values are encoded separately, so {a: 'x y', b: '1&2'} renders as a=x+y&b=1%262 in
     * some order; an empty map yields an empty string.
     */
    private static String encodeParams(final Map<String, String> params) {
        return params.entrySet()
                .stream()
                .map(
                        r -> {
                            try {
                                return String.format("%s=%s",
                                        URLEncoder.encode(r.getKey(), "UTF-8"),
                                        URLEncoder.encode(r.getValue(), "UTF-8"));
                            } catch (final UnsupportedEncodingException e) {
                                return "";
                            }
                        }
                )
                .collect(Collectors.joining("&"));
    }
}
