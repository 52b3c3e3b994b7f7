// Stand-in for the client of the outside sign-in service (which cannot be had): no code is ever
// exchanged for tokens.
package t3.common.auth;

import java.io.IOException;

public final class Auth0Client {

    private Auth0Client() {
    }

    public static TokenPair exchangeCodeForTokens(String verifier, String redirectUri, String code) throws IOException {
        throw new IOException("The sign-in service is not available");
    }
}
