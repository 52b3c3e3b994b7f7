/*
 * Persists this installation's instance ID and its key pair in one named property store, reached
 * through a single lazily created shared instance. Each setter writes its value and saves the
 * store at once. Each getter turns a blank stored value into null, so callers can test for null to
 * decide whether to register or to generate anew.
 */
package t3.common.lic.instanceid;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.common.lic2.KeyPairUtils;
import t3.utils.appprops.PropertyStore;

public class InstanceIdStore {
    private static final String INSTANCE_ID_KEY = "instance_id";
    private static final String KEYPAIR_KEY = "keypair";

    private static InstanceIdStore sharedInstance;

    private final PropertyStore propertyStore;

    /**
     * Synchronized so that two threads calling first at the same time cannot both open the store
     * and end up with separate instances.
     */
    public static synchronized InstanceIdStore getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new InstanceIdStore(PropertyStore.open("instance_id_store"));
        }
        return sharedInstance;
    }

    private InstanceIdStore(PropertyStore propertyStore) {
        this.propertyStore = propertyStore;
    }

    public String getInstanceId() {
        String id = propertyStore.getProperty(INSTANCE_ID_KEY);
        return StringUtils.isBlank(id) ? null : id;
    }

    public void setInstanceId(String id) {
        propertyStore.setProperty(INSTANCE_ID_KEY, id);
        propertyStore.save();
    }

    /**
     * Both keys are read from the one concatenated PEM string that setKeyPair writes. Any parse
     * failure is logged and reported as null, the same result as having no stored pair.
     */
    public KeyPair getKeyPair() {
        String keyPair = propertyStore.getProperty(KEYPAIR_KEY);
        if (StringUtils.isBlank(keyPair)) {
            return null;
        }

        try {
            PublicKey publicKey = KeyPairUtils.readPemFormattedPublicKey(keyPair);
            PrivateKey privateKey = KeyPairUtils.readPemFormattedPrivateKey(keyPair);
            return new KeyPair(publicKey, privateKey);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Stores the public key PEM followed by the private key PEM under a single property, and
     * passes null through when clearing. Failures while encoding or saving are logged rather than
     * thrown, so a caller cannot tell that nothing was stored.
     */
    public void setKeyPair(KeyPair keyPair) {
        try {
            if (keyPair == null) {
                propertyStore.setProperty(KEYPAIR_KEY, null);
            } else {
                String pem = KeyPairUtils.printPublicKeyInPEMFormat(keyPair.getPublic()) + KeyPairUtils.printPrivateKeyInPEMFormat(keyPair.getPrivate());
                propertyStore.setProperty(KEYPAIR_KEY, pem);
            }
            propertyStore.save();
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
