// Stand-in for the account sign-in service (an outside service that cannot be had). It is never
// signed in: there are no account details, getAccessToken throws NotLoggedInException and every
// login fails.
package t3.common.auth;

import java.util.concurrent.CompletableFuture;

import t3.common.lic.instanceid.NotLoggedInException;

public class AuthSession {

    /** Null: nobody is signed in. */
    public AccountDetails getAccountDetails() {
        return null;
    }

    public String getAccessToken() throws NotLoggedInException {
        throw new NotLoggedInException("Not signed in: the sign-in service is not available");
    }

    /** Completes exceptionally: the sign-in service is not available. */
    public CompletableFuture<Void> login(AuthCodeHandler handler) {
        return CompletableFuture.failedFuture(new NotLoggedInException("The sign-in service is not available"));
    }

    /** Nothing to do: nobody is signed in. */
    public void logout() {
    }
}
