/*
 * Runs an OAuth authorization-code login with PKCE. It starts a loopback callback server, builds a
 * redirect URI carrying that callback address and the app version, and opens the browser at the
 * authorize endpoint. A code can arrive either at the callback server or through the given
 * handler; both routes exchange it for a token pair and complete one shared token future, which
 * callers read through getTokenFuture. The server's reply waits on that same future, and the
 * handler route's single-thread executor is shut down once it completes.
 */
package t3.common.oauth;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.utils.URIBuilder;
import org.pmw.tinylog.Logger;

import t3.common.auth.AuthCodeHandler;
import t3.common.auth.Auth0Client;
import t3.common.auth.LicensePortalSettings;
import t3.common.auth.TokenPair;
import t3.utils.AppLicense;

public class AuthCodeFlow {
    private final CompletableFuture<TokenPair> tokenFuture = new CompletableFuture<>();
    private final PkceVerifier pkce = PkceVerifier.generate();
    private final String redirectUri;

    public AuthCodeFlow(AuthCodeHandler handler) throws Exception {
        // The server only needs to know when the exchange finishes, not its result, so the token
        // future is mapped to a Void future.
        LocalCallbackServer server = new LocalCallbackServer(tokenFuture.thenApply((pair) -> null));

        redirectUri = new URIBuilder(LicensePortalSettings.INSTANCE.getPkceRedirect())
                .addParameter("s3t_callback", server.getCallbackUrl())
                .addParameter("s3t_version", AppLicense.getConnectionInfo().toFullString())
                .build()
                .toString();

        // Runs on the thread that completes the code future; either outcome of that future, or a
        // failed exchange, settles the token future.
        server.getCodeFuture().whenComplete((code, e) -> {
            if (e != null) {
                Logger.warn(e);
                tokenFuture.completeExceptionally(e);
            } else {
                try {
                    tokenFuture.complete(exchangeCode(code));
                } catch (Exception e2) {
                    Logger.warn(e2);
                    tokenFuture.completeExceptionally(e2);
                }
            }
        });

        ExecutorService service = Executors.newSingleThreadExecutor();
        tokenFuture.whenComplete((pair, e) -> service.shutdown());

        handler.setCodeHandler((request) -> {
            // Once a token pair exists, further codes are ignored.
            if (tokenFuture.isDone())
                return;

            // the code is exchanged on a separate thread
            service.submit(() -> {
                try {
                    TokenPair result = exchangeCode(request.getCode());
                    tokenFuture.complete(result);
                    request.complete(null);
                } catch (Exception e) {
                    Logger.warn(e);
                    request.completeExceptionally(e);
                }
            });
        });
    }

    private TokenPair exchangeCode(String code) throws IOException {
        return Auth0Client.exchangeCodeForTokens(pkce.getVerifier(), redirectUri, code);
    }

    public void startLogin() throws Exception {
        LicensePortalSettings settings = LicensePortalSettings.INSTANCE;
        String url = new URIBuilder("https://" + settings.getAuth0Domain() + "/authorize")
            .addParameter("audience", settings.getAuth0Audience())
            .addParameter("scope", "openid profile email offline_access")
            .addParameter("response_type", "code")
            .addParameter("client_id", settings.getAuth0ClientId())
            .addParameter("code_challenge", pkce.getChallenge())
            .addParameter("code_challenge_method", "S256")
            .addParameter("redirect_uri", redirectUri)
            .toString();
        new BrowserLauncher().open(url);
    }

    public CompletableFuture<TokenPair> getTokenFuture() {
        return tokenFuture;
    }
}
