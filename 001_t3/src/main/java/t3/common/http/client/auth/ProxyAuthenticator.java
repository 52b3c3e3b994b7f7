package t3.common.http.client.auth;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import t3.utils.keystore.SecretChars;

public class ProxyAuthenticator extends Authenticator {

    private final String username;
    private final SecretChars passwordHolder;

    public ProxyAuthenticator(String username, SecretChars passwordHolder) {
        this.username = username;
        this.passwordHolder = passwordHolder;
    }

    /**
     * A null password falls back to the default Authenticator behaviour instead of sending a
     * credential with no password.
     */
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return passwordHolder.withChars(chars -> {
            if (chars == null) {
                return super.getPasswordAuthentication();
            }
            return new PasswordAuthentication(username, chars);
        });
    }
}
