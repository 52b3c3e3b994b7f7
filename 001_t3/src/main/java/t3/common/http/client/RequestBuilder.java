/*
 * Fluent per-request settings: each setter returns the builder, so calls can chain before execute.
 */
package t3.common.http.client;

import java.io.IOException;

public interface RequestBuilder {

    RequestBuilder setBearerToken(String token);

    RequestBuilder setHeader(String name, String value);

    RequestBuilder setTimeout(int timeout);

    HttpResponse2 execute() throws IOException;
}
