/*
 * Adapts a prepared Google HttpRequest to RequestBuilder. The setters change that request's
 * headers or timeout in place. execute runs the request, then copies the status, status message,
 * each header's string values and the body text into an HttpResponse2.
 */
package t3.common.http.client.google;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.common.http.client.HttpResponse2;
import t3.common.http.client.RequestBuilder;

class GoogleRequestBuilder implements RequestBuilder {

    private final HttpRequest request;

    GoogleRequestBuilder(HttpRequest request) {
        this.request = request;
    }

    /**
     * Appends a bearer value to any existing Authorization values, so ["Basic x"] becomes ["Basic
     * x", "Bearer t"].
     */
    @Override
    public RequestBuilder setBearerToken(String token) {
        HttpHeaders headers = request.getHeaders();
        List<String> currentValues = headers.getAuthorizationAsList();
        if (currentValues == null) {
            currentValues = new ArrayList<>();
        }
        // The values are copied into a new list, so the list returned by the headers object is
        // never changed directly.
        List<String> values = new ArrayList<>(currentValues);
        values.add("Bearer " + token);
        headers.setAuthorization(values);
        return this;
    }

    @Override
    public RequestBuilder setHeader(String name, String value) {
        request.getHeaders().set(name, value);
        return this;
    }

    @Override
    public RequestBuilder setTimeout(int timeout) {
        // Only the connect timeout changes, in milliseconds; the read timeout keeps the library
        // default.
        request.setConnectTimeout(timeout);
        return this;
    }

    @Override
    public HttpResponse2 execute() throws IOException {
        // With the library's default settings, a non-2xx status throws HttpResponseException here,
        // so only successful responses reach HttpResponse2.
        HttpResponse response = request.execute();
        Map<String, List<String>> headers = new HashMap<>();
        for (String name : response.getHeaders().keySet()) {
            // Each header's values are converted to strings, so a header with several values keeps
            // all of them in one list.
            headers.put(name, response.getHeaders().getHeaderStringValues(name));
        }
        return new HttpResponse2(response.getStatusCode(),
                response.getStatusMessage(), headers, response.parseAsString());
    }
}
