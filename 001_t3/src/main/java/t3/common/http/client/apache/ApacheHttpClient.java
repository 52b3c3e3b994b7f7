/*
 * Implements HttpClient on Apache HttpClient. Each method builds an HttpGet or HttpPost with its
 * body and Content-Type already set, then hands it to an ApacheRequestBuilder together with the
 * stored ProxySelector. No connection or proxy choice happens here; that waits until execute.
 */
package t3.common.http.client.apache;

import com.google.gson.JsonObject;

import java.net.ProxySelector;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

import t3.common.http.client.HttpClient;
import t3.common.http.client.RequestBuilder;

public class ApacheHttpClient implements HttpClient {

    /**
     * Passed unchanged to every request builder; the proxy for a request is chosen from it per URI
     * when the request runs.
     */
    private final ProxySelector proxySelector;

    public ApacheHttpClient(ProxySelector proxySelector) {
        this.proxySelector = proxySelector;
    }

    @Override
    public RequestBuilder get(URI uri) {
        return new ApacheRequestBuilder(new HttpGet(uri), proxySelector);
    }

    @Override
    public RequestBuilder post(URI uri, Map<String, String> params) {
        HttpPost httpPost = new HttpPost(uri);
        httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
        // Fields are percent-encoded as UTF-8 in form style, so {q: "a b"} is sent as q=a+b.
        httpPost.setEntity(new UrlEncodedFormEntity(toNameValuePairs(params), StandardCharsets.UTF_8));
        return new ApacheRequestBuilder(httpPost, proxySelector);
    }

    @Override
    public RequestBuilder postJson(URI uri, JsonObject data) {
        HttpPost httpPost = new HttpPost(uri);
        httpPost.addHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
        // The JSON is sent in Gson's compact form as a UTF-8 string entity.
        httpPost.setEntity(new StringEntity(data.toString(), ContentType.APPLICATION_JSON));
        return new ApacheRequestBuilder(httpPost, proxySelector);
    }

    /**
     * Pairs follow the map's iteration order, so the form field order depends on the map type the
     * caller passes.
     */
    private static List<NameValuePair> toNameValuePairs(Map<String, String> params) {
        return params.entrySet().stream()
                .map(e -> new BasicNameValuePair(e.getKey(), e.getValue()))
                .collect(Collectors.toList());
    }
}
