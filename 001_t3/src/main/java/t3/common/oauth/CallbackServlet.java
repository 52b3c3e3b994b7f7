/*
 * Handles the browser's redirect to the loopback server. It hands the code query parameter to the
 * owning server's code future, then blocks until the owner's auth future settles. It answers with
 * JSON holding the app version and, on failure, an error text. Each handled request also schedules
 * the server to stop five seconds later.
 */
package t3.common.oauth;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.entity.ContentType;
import org.pmw.tinylog.Logger;

import t3.utils.AppLicense;

public class CallbackServlet extends HttpServlet {
    final LocalCallbackServer owner;

    public CallbackServlet(LocalCallbackServer owner) {
        this.owner = owner;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String code = request.getParameter("code");
        String origin = request.getHeader("Origin");
        // The origin is echoed in the CORS header only when it passes the allow check, so browsers
        // expose the reply only to allowed pages.
        if (LocalCallbackServer.isAllowedOrigin(origin))
            response.setHeader("Access-Control-Allow-Origin", origin);
        // We don't use the internal state parameter
        owner.codeFuture.complete(code);

        // we respond only after the auth code request comes back,
        // so that we can display an error if something goes wrong on this side
        String error = null;
        try {
            // Blocks this request thread; on failure the stored error is the cause's text rather
            // than the ExecutionException wrapper.
            owner.authFuture.get();
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (InterruptedException e) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            error = e.toString();
        } catch (ExecutionException e) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            error = e.getCause().toString();
        }

        response.setContentType(ContentType.APPLICATION_JSON.getMimeType());
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        JsonObject json = new JsonObject();
        json.addProperty("version", AppLicense.getConnectionInfo().toFullString());
        if (error != null)
            json.addProperty("error", error);
        response.getWriter().print(json.toString());

        // stop the server after a delay
        new Thread(() -> {
            try {
                // The delay gives the response time to reach the browser before the server shuts
                // down.
                Thread.sleep(5000);
                owner.stop();
            } catch (Exception e) {
                Logger.warn(e);
            }
        }).start();
    }
}
