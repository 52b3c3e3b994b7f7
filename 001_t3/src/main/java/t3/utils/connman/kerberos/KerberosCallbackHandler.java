package t3.utils.connman.kerberos;

import java.io.IOException;
import java.util.Arrays;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * JAAS callback handler answering the Kerberos (GSSAPI) login with the user name and password of
 * the connection being opened. It is registered as the default callback handler, so the login
 * module creates it by class name; the credentials are handed over through static fields and
 * cleared once the connection is set up.
 */
public class KerberosCallbackHandler implements CallbackHandler {

    /**
     * Static, so every instance, including one built through the no-argument constructor, reads
     * the same credentials.
     */
    private static volatile String username;
    private static volatile char[] password;

    public KerberosCallbackHandler() {
    }

    public static void setUsername(String name) {
        username = name;
    }

    /** Keeps a copy of the password; the given array may be overwritten by the caller. */
    public static synchronized void setPassword(char[] chars) {
        // Zeroes the previous copy before it is replaced.
        clearPassword();
        password = chars == null ? null : chars.clone();
    }

    public static synchronized void clearCredentials() {
        username = null;
        clearPassword();
    }

    private static void clearPassword() {
        if (password != null) {
            // Overwrites the characters so the password does not stay in memory until garbage
            // collection.
            Arrays.fill(password, '\0');
            password = null;
        }
    }

    @Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (Callback callback : callbacks) {
            if (callback instanceof NameCallback) {
                ((NameCallback) callback).setName(username);
            } else if (callback instanceof PasswordCallback) {
                // Holds the same lock as setPassword and clearCredentials, so the array is not
                // zeroed or swapped while it is handed over.
                synchronized (KerberosCallbackHandler.class) {
                    ((PasswordCallback) callback).setPassword(password);
                }
            } else {
                // Any other kind of callback fails the login.
                throw new UnsupportedCallbackException(callback);
            }
        }
    }
}
