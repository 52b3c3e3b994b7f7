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
     * Answers only the proxy's challenges; a challenge from the target server, or a null password,
     * falls back to the default Authenticator behaviour, so the proxy credentials go to the proxy only.
     */
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        if (getRequestorType() != RequestorType.PROXY) {
            return super.getPasswordAuthentication();
        }
        return passwordHolder.withChars(chars -> {
            if (chars == null) {
                return super.getPasswordAuthentication();
            }
            return new PasswordAuthentication(username, chars);
        });
    }
}
