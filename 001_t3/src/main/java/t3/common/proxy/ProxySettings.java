/*
 * Holds the user's proxy choice and an optional basic-auth username and encrypted password. It
 * turns the choice into a ProxySelector for java.net.http or a Proxy for older APIs. toMap and
 * fromMap convert to and from a plain map for storage, keeping the password as Base64 ciphertext
 * plus IV rather than as plain text. Reading or migrating a password that the current key store
 * can't decrypt yields an empty secret instead of failing.
 */
package t3.common.proxy;

import java.net.Proxy;
import java.net.ProxySelector;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.pmw.tinylog.Logger;

import t3.utils.keystore.SecretChars;
import t3.utils.keystore.SslSettingsChange;

public class ProxySettings {
    /**
     * The defaults are a direct connection, an empty username and an empty secret, and fromMap
     * keeps them for any key the map lacks.
     */
    private ProxySelectionMethod method = ProxySelectionMethod.NO_PROXY;
    private String basicAuthUsername = "";
    private SecretChars basicAuthCredentials = new SecretChars();

    public ProxySettings() {
    }

    public ProxySettings(ProxySelectionMethod method) {
        this.method = method;
    }

    public ProxySelectionMethod getMethod() {
        return method;
    }

    public void setMethod(ProxySelectionMethod method) {
        this.method = method;
    }

    public String getBasicAuthUsername() {
        return basicAuthUsername;
    }

    public void setBasicAuthUsername(String basicAuthUsername) {
        this.basicAuthUsername = basicAuthUsername;
    }

    /**
     * A password saved with another key store (as after "I forgot my password") reads as empty, so
     * it is entered again; what is stored stays until another password is set.
     */
    public SecretChars getBasicAuthCredentials() {
        try {
            // The result is discarded; the call only probes whether the secret can be read, and
            // the catch below relies on it throwing IllegalStateException when it can't.
            if (basicAuthCredentials != null) basicAuthCredentials.isNotEmpty();
        } catch (IllegalStateException e) {
            Logger.warn(e, "The saved proxy password can't be read with the current key store");
            return new SecretChars();
        }
        return basicAuthCredentials;
    }

    public void setBasicAuthCredentials(SecretChars basicAuthCredentials) {
        this.basicAuthCredentials = basicAuthCredentials;
    }

    /**
     * Return proxy selector to be used with java.net.http
     */
    public ProxySelector getProxySelector() {
        switch (method) {
        case NO_PROXY:
            return ProxyResolver.noProxySelector();
        case SYSTEM:
            // Null means the caller keeps its default; JavaHttpRequestFactory then leaves
            // HttpClient on the system proxy selector.
            return null;
        default:
            Logger.warn("Unimplemented proxy selection method");
            return null;
        }
    }

    /**
     * Return proxy to be used with older libraries like java.net.URL
     */
    public Proxy getProxy() {
        switch (method) {
            case NO_PROXY:
                return Proxy.NO_PROXY;
            case SYSTEM:
                return null;
            default:
                Logger.warn("Unimplemented proxy selection method");
                return null;
        }
    }

    public Map toMap() {
        Map map = new HashMap();
        // Stored as the enum name so that fromMap can restore it with valueOf.
        map.put("selectionMethod", method.name());
        map.put("basicAuthUsername", basicAuthUsername);
        map.put("basicAuthPassword", encryptCredentials(basicAuthCredentials));
        return map;
    }

    public static ProxySettings fromMap(Map map) {
        ProxySettings settings = new ProxySettings();
        // A missing selectionMethod makes valueOf throw NullPointerException, and an unknown name
        // throws IllegalArgumentException.
        settings.setMethod(ProxySelectionMethod.valueOf((String) map.get("selectionMethod")));
        if (map.containsKey("basicAuthUsername"))
            settings.basicAuthUsername = (String) map.get("basicAuthUsername");
        if (map.containsKey("basicAuthPassword"))
            settings.basicAuthCredentials
                = decryptCredentials((Map) map.get("basicAuthPassword"));
        return settings;
    }

    private static Map encryptCredentials(SecretChars secret) {
        Map password = new HashMap();
        // Decrypting needs both the ciphertext and the IV, so they are stored together in one
        // nested map.
        password.put("encryptedPassword", encodeBase64(secret.getEncrypted()));
        password.put("iv", encodeBase64(secret.getIv()));
        return password;
    }

    private static SecretChars decryptCredentials(Map map) {
        byte[] encrypted = decodeBase64((String) map.get("encryptedPassword"));
        byte[] iv = decodeBase64((String) map.get("iv"));
        return new SecretChars(encrypted, iv);
    }

    /** A password the old key store can't read (as after "I forgot my password") is handed on as empty. */
    public void mergeCredentials(SslSettingsChange iv,
                                 SslSettingsChange ep) {
        try {
            // The field is replaced even on failure, so the unreadable ciphertext is not kept past
            // the key-store change.
            basicAuthCredentials = SslSettingsChange.migrate(basicAuthCredentials, iv, ep);
        } catch (IllegalStateException e) {
            Logger.warn(e, "The saved proxy password can't be read with the replaced key store");
            basicAuthCredentials = new SecretChars();
        }
    }

    private static String encodeBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * Throws IllegalArgumentException on text that isn't valid Base64.
     */
    private static byte[] decodeBase64(String data) {
        return Base64.getDecoder().decode(data);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProxySettings that = (ProxySettings) o;

        // Equality and hash both use only the selection method, so two settings that differ only
        // in username or password compare equal; the two methods must change together.
        return new EqualsBuilder()
            .append(method, that.method)
            .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(method)
            .toHashCode();
    }
}
