/*
 * Holds a finished HTTP response: status code, reason phrase, headers and body text. Header names
 * are lower-cased once in the constructor and again on each lookup, so getHeader ignores case.
 * getBodyAsJson parses the body text on every call.
 */
package t3.common.http.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import t3.utils.TextUtils;

public class HttpResponse2 {

    private final int statusCode;
    private final String reasonPhrase;
    private final Map<String, List<String>> headers;
    private final String body;

    public HttpResponse2(int statusCode, String reasonPhrase,
                         Map<String, List<String>> headers,
                         String body) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.headers = normalizeHeaders(headers);
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    /**
     * An unknown header gives an empty list rather than null.
     */
    public List<String> getHeader(String name) {
        return headers.getOrDefault(normalizeName(name), Collections.emptyList());
    }

    public String getBody() {
        return body;
    }

    public JsonObject getBodyAsJson() {
        // A null, empty or whitespace-only body yields an empty JSON object instead of a parse
        // error.
        if (TextUtils.isBlank(body)) {
            return new JsonObject();
        }
        // A body that is valid JSON but not an object, such as an array, makes getAsJsonObject
        // throw IllegalStateException.
        return new JsonParser().parse(body).getAsJsonObject();
    }

    /**
     * Names that differ only in case are merged: "Set-Cookie":[a] and "set-cookie":[b] become
     * "set-cookie" with both values, in the order the input map iterates.
     */
    private static Map<String, List<String>> normalizeHeaders(Map<String, List<String>> headers) {
        Map<String, List<String>> normalized = new HashMap<>();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            normalized.computeIfAbsent(normalizeName(header.getKey()), s -> new ArrayList<>())
                    .addAll(header.getValue());
        }
        return normalized;
    }

    private static String normalizeName(String name) {
        // A fixed locale keeps lower-casing stable under locales such as Turkish, where "I" would
        // not lower-case to "i".
        return name.toLowerCase(Locale.ENGLISH);
    }
}
