/*
 * Persists a usage token and its certificate chain as Base64 text in a named PropertyStore, and
 * records when a refresh was last attempted. loadToken reverses saveToken: it decodes both
 * strings, rebuilds the UsageToken and returns it only once TokenVerifier accepts the chain. All
 * access goes through one lazily created shared instance.
 */
package t3.common.lic.account;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.common.lic2.Certificate3T;
import t3.utils.appprops.PropertyStore;

public class UsageTokenStore {

    private static final String USAGE_TOKEN_KEY = "usage_token";
    private static final String CHAIN_KEY = "certificate_chain";
    private static final String LAST_REFRESH_KEY = "last_refresh_attempt";
    private static UsageTokenStore instance;
    private final PropertyStore propertyStore;

    /**
     * synchronized so that concurrent first calls create only one instance bound to the store.
     */
    public static synchronized UsageTokenStore getInstance() {
        if (instance == null) {
            instance = new UsageTokenStore(PropertyStore.getStore("usage_token_store"));
        }
        return instance;
    }

    private UsageTokenStore(PropertyStore propertyStore) {
        this.propertyStore = propertyStore;
    }

    public UsageToken loadToken() {
        String tokenBase64 = propertyStore.getString(USAGE_TOKEN_KEY, null);
        String chainBase64 = propertyStore.getString(CHAIN_KEY, null);
        // Both keys must be present and non-blank; a token without its chain is treated the same
        // as no token.
        if (StringUtils.isBlank(tokenBase64) || StringUtils.isBlank(chainBase64)) {
            return null;
        }
        UsageToken usageToken;
        try {
            Certificate3T certificate = Certificate3T.fromBase64Encoded(tokenBase64);
            Set<Certificate3T> chain = new HashSet<>();
            // saveToken joins chain entries with ';', so this split relies on no encoded
            // certificate containing that character.
            String[] encodedCertificates = chainBase64.split(";");
            for (String encodedCertificate : encodedCertificates) {
                chain.add(Certificate3T.fromBase64Encoded(encodedCertificate));
            }
            usageToken = new UsageToken(certificate, chain);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
        try {
            TokenVerifier.verifyToken(usageToken);
            return usageToken;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    public void saveToken(UsageToken usageToken) {
        try {
            // Passing null clears both keys, so the next loadToken returns null.
            if (usageToken == null) {
                propertyStore.setString(USAGE_TOKEN_KEY, null);
                propertyStore.setString(CHAIN_KEY, null);
            }
            else {
                String token = usageToken.getCertificate().encodeBase64();
                List<String> certificates = new ArrayList<>();
                for (Certificate3T certificate : usageToken.getCertificates()) {
                    certificates.add(certificate.encodeBase64());
                }
                propertyStore.setString(USAGE_TOKEN_KEY, token);
                propertyStore.setString(CHAIN_KEY, String.join(";", certificates));
            }
            propertyStore.save();
        } catch (Exception e) {
            // Write failures are logged and swallowed, and the caller gets no signal that the
            // token was not stored.
            Logger.error(e);
        }
    }

    public Instant getLastRefreshAttempt() {
        String value = propertyStore.getString(LAST_REFRESH_KEY, null);
        if (value == null) {
            return null;
        }
        // Reads the text that setLastRefreshAttempt writes via Instant.toString, which
        // Instant.parse accepts. Malformed text throws here, because nothing catches it.
        return Instant.parse(value);
    }

    public void setLastRefreshAttempt(Instant time) {
        if (time == null) {
            propertyStore.setString(LAST_REFRESH_KEY, null);
        } else {
            propertyStore.setString(LAST_REFRESH_KEY, time.toString());
        }
        // Unlike saveToken, this method has no catch, so any exception from setString or save
        // reaches the caller.
        propertyStore.save();
    }
}
