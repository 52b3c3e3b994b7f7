/*
 * Obtains an instance ID that the license portal accepts. A stored ID is reused while the portal's
 * status call reports it as known. Otherwise the stored public key, or a newly generated EC key,
 * is registered to get a new ID. The new ID arrives in a response header and is saved, so later
 * calls skip registration.
 */
package t3.common.lic.instanceid;

import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.common.auth.LicensePortalSettings;
import t3.common.http.client.HttpClient;
import t3.common.lic2.KeyPairUtils;
import t3.utils.UrlUtils2;

class InstanceRegistrar {
    private final InstanceIdStore instanceStore;

    InstanceRegistrar() {
        instanceStore = InstanceIdStore.getInstance();
    }

    /**
     * There are three cases. A stored, known ID is returned after one status call. A stored but
     * unknown ID is cleared, then registration follows. With no ID, registration runs directly.
     * The result is null if the register response has no X-3T-Id header, and that null is stored
     * too.
     */
    String fetchOrRegisterInstanceId() throws IOException, GeneralSecurityException {
        String instanceId = instanceStore.getInstanceId();
        LicensePortalSettings settings = LicensePortalSettings.INSTANCE;
        if (instanceId != null) {
            boolean knownInstance = HttpClient.createDefault().get(UrlUtils2.toUri(settings.getLicensePortalApiUrl() + "/s3t-api/status"))
                    .setHeader("X-3T-Id", instanceId)
                    .execute().getBodyAsJson().get("knownInstance").getAsBoolean();

            if (!knownInstance) {
                // The portal no longer knows this ID, so it is dropped and a new one is registered below
                instanceId = null;
                instanceStore.setInstanceId(instanceId);
            }
        }
        if (instanceId == null) {
            Logger.debug("Registering instance ID");
            // A key pair is generated only when none is stored, so registering again after an ID
            // is dropped reuses the same public key.
            if (instanceStore.getKeyPair() == null) {
                instanceStore.setKeyPair(KeyPairUtils.generateECKeyPair());
            }
            // The pair is read back from the store, so the key that is registered is the one that
            // was persisted.
            PublicKey publicKey = instanceStore.getKeyPair().getPublic();
            // The portal receives the public key as Base64 of its standard encoded form.
            List headerValues = HttpClient.createDefault()
                    .post(UrlUtils2.toUri(settings.getLicensePortalApiUrl() + "/s3t-api/register"), Map.of("publicKey", BaseEncoding.base64().encode(publicKey.getEncoded())))
                    .execute()
                    .getHeader("X-3T-Id");
            instanceId = headerValues.isEmpty() ? null : (String) headerValues.get(0);
            instanceStore.setInstanceId(instanceId);
        }
        return instanceId;
    }
}
