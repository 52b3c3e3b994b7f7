/*
 * Wraps one Apache request and its proxy selector. The setters change the request in place and
 * return this. execute hands the request to a new ApacheRequestExecutor, which builds a client for
 * that single call.
 */
package t3.common.http.client.apache;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.function.Consumer;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;

import t3.common.http.client.HttpResponse2;
import t3.common.http.client.RequestBuilder;

class ApacheRequestBuilder implements RequestBuilder {

    private final HttpRequestBase request;
    private final ProxySelector proxySelector;

    ApacheRequestBuilder(HttpRequestBase request, ProxySelector proxySelector) {
        this.request = request;
        this.proxySelector = proxySelector;
    }

    @Override
    public RequestBuilder setBearerToken(String token) {
        // addHeader appends, so calling this twice sends two Authorization headers, whereas
        // setHeader below replaces any header of the same name.
        request.addHeader("Authorization", "Bearer " + token);
        return this;
    }

    @Override
    public RequestBuilder setHeader(String name, String value) {
        request.setHeader(name, value);
        return this;
    }

    @Override
    public RequestBuilder setTimeout(int timeout) {
        // Sets only the connect timeout, in milliseconds; socket and connection-request timeouts
        // keep their current values.
        applyConfig(request, builder -> builder.setConnectTimeout(timeout));
        return this;
    }

    @Override
    public HttpResponse2 execute() throws IOException {
        return new ApacheRequestExecutor().execute(request, proxySelector);
    }

    /**
     * RequestConfig is immutable, so the current config (or DEFAULT when none is set) is copied,
     * changed and set back. This keeps settings made by earlier calls.
     */
    private static void applyConfig(HttpRequestBase request, Consumer<RequestConfig.Builder> c) {
        RequestConfig config = request.getConfig();
        if (config == null) {
            config = RequestConfig.DEFAULT;
        }
        RequestConfig.Builder builder = RequestConfig.copy(config);
        c.accept(builder);
        request.setConfig(builder.build());
    }
}
