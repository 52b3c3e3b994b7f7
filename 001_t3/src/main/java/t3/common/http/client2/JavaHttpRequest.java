/*
 * Wraps a java.net.http request builder and the client that will send it. Callers chain header and
 * timeout setters, then execute() builds the request, sends it synchronously and copies the
 * status, header map and string body into an HttpResponse2.
 */
package t3.common.http.client2;

import java.io.IOException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import t3.common.http.client.HttpResponse2;
import t3.common.http.client.RequestBuilder;

public class JavaHttpRequest implements RequestBuilder {
    private final HttpRequest.Builder requestBuilder;
    private final HttpClient client;

    public JavaHttpRequest(HttpRequest.Builder requestBuilder, HttpClient client) {
        this.requestBuilder = requestBuilder;
        this.client = client;
    }

    @Override
    public RequestBuilder setBearerToken(String token) {
        // header() appends rather than replaces, so calling this twice sends two Authorization
        // values.
        requestBuilder.header("Authorization", "Bearer " + token);
        return this;
    }

    @Override
    public RequestBuilder setHeader(String name, String value) {
        requestBuilder.setHeader(name, value);
        return this;
    }

    @Override
    public RequestBuilder setTimeout(int millis) {
        // Applies to this request only; when it elapses, send throws HttpTimeoutException, which
        // is an IOException and so leaves execute() as such.
        requestBuilder.timeout(Duration.ofMillis(millis));
        return this;
    }

    @Override
    public HttpResponse2 execute() throws IOException {
        HttpRequest request = requestBuilder.build();
        HttpResponse<String> response;
        try {
            response = client.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException e) {
            throw new IOException("Connection was interrupted (possible timeout?)", e);
        }
        return new HttpResponse2(response.statusCode(), null, response.headers().map(), response.body());
    }
}
