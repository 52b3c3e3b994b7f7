/*
 * Keeps the Core edition's non-commercial license locally. It encrypts the license's text form
 * with AES/CBC and writes it under a derived store key to every Core license store, then reads it
 * back from the first store that holds it. The key adjustment, IV and store key all derive from
 * the fixed release year and month and the Core software id. getLicense loads lazily, reapplies
 * the expiry rules against the running environment and writes the license back on each call.
 */
package t3.common.lic.noncommercial2;

import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.LicenseVersionInfo;
import t3.common.lic.store.LicenseStore;
import t3.common.lic.store.StoreRegistry;
import t3.utils.Edition;

/**
 * Local-only manager for the Core edition's non-commercial license.
 * The license is kept AES-encrypted in the license stores of the Core edition.
 */
public class CoreLicenseManager {
    /**
     * Supplies the running version and the expiry instant that applyExpiry compares the license
     * against.
     */
    private final LicenseVersionInfo environment;
    /**
     * Cached license; stays null until loadLicense succeeds or activate runs.
     */
    private NonCommercialLicense license;
    /**
     * These are two separate arrays that get the same adjustment in the constructor. They must
     * stay equal for decryptLicense to read what encryptLicense wrote.
     */
    private byte[] encryptKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private byte[] decryptKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public CoreLicenseManager(LicenseVersionInfo environment) {
        this.environment = environment;
        // Mixes the edition id into one byte of each key, picked by the release date
        byte[] releaseData = {(byte) Edition.CORE.getSoftwareId()};
        // Worked example: 10 * 2018 + 6 = 20186, and 20186 % 16 = 10, so byte 10 of each key has
        // the Core software id added modulo 256.
        int date = 10 * this.getReleaseYear() + this.getReleaseMonth();
        decryptKey[date % decryptKey.length] = (byte) ((decryptKey[date % decryptKey.length] + releaseData[0]) % 256);
        encryptKey[date % encryptKey.length] = (byte) ((encryptKey[date % encryptKey.length] + releaseData[0]) % 256);
    }

    public String computeStoreKey() {
        // The store key is this path hashed with MD5, Base64-encoded and lowercased. Characters
        // outside letters, digits, dots and hyphens, such as '/', '+' and '=', become '-'. If MD5
        // is unavailable, the error is logged and the readable path is returned instead, which
        // names a different entry.
        String filename = String.format("NC/%s/%d/%d/%d", "t3/dataman/mongodb/app/AppRunner", this.getReleaseYear(), this.getReleaseMonth(), Edition.CORE.getSoftwareId());
        if (filename == null) {
            filename = "NC";
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(filename.getBytes());
            filename = BaseEncoding.base64().encode(digest).toLowerCase();
            filename = filename.replaceAll("[^a-zA-Z0-9.-]", "-");
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e, "MD MD5 not found");
        }
        return filename;
    }

    /**
     * The release year and month feed the key, IV and store key, so changing either one makes
     * licenses already stored unreadable under the new key.
     */
    private int getReleaseYear() {
        return 2018;
    }

    private int getReleaseMonth() {
        return 6;
    }

    /**
     * Returns License.NONE when nothing loads. Otherwise expiry is reapplied and the license is
     * rewritten on every call. Because applyExpiry only ever sets the expired flag, an expired
     * state persists once reached.
     */
    public License getLicense() {
        if (null == this.license) {
            loadLicense();
        }
        if (null != this.license){
            applyExpiry(this.license);
            saveLicense(this.license);
            return this.license;
        }
        return License.NONE;
    }

    /**
     * A new license stamped now with the current version replaces both the cached license and the
     * stored one in every Core store.
     */
    public void activate(boolean selfAssigned) {
        this.license = NonCommercialLicense.create(Instant.now(), this.environment.getVersion(), selfAssigned);
        saveLicense(this.license);
    }

    /**
     * A license expires if its version is missing or older than the environment's. A self-assigned
     * license also expires when the environment's expiry date, in the system zone, falls after
     * issue date plus 30 days. Example: issued 1 March gives expiration 31 March; an expiry on 1
     * April marks it expired, one on 31 March does not.
     */
    private void applyExpiry(NonCommercialLicense license) {
        if (license.getVersion() == null) {
            license.setExpired(true);
        } else if (license.getVersion().isLessThan(this.environment.getVersion())) {
            license.setExpired(true);
        }
        if (license.isSelfAssigned()) {
            LocalDate expiration = license.getExpirationDate();
            if (this.environment.getExpiresAt().atZone(ZoneId.systemDefault()).toLocalDate().isAfter(expiration)) {
                license.setExpired(true);
            }
        }
    }

    /**
     * Returns true if at least one store accepted the write; each failing store is logged and
     * skipped. If encryption fails, it returns false and nothing is written.
     */
    private boolean saveLicense(final NonCommercialLicense license) {
        String cipherText = this.encryptLicense(license);
        if (null == cipherText) {
            return false;
        }
        String filename = this.computeStoreKey();
        List<LicenseStore> stores = StoreRegistry.getStores(Edition.CORE);
        boolean success = false;
        for (LicenseStore store : stores) {
            try {
                store.write(filename, cipherText);
                success = true;
            } catch (IOException e) {
                Logger.warn(e, "Warning: store.write failed on {0}", new Object[]{store.toString()});
            }
        }
        return success;
    }

    /**
     * Stores are tried in registry order and the first non-null text wins, so later stores are not
     * consulted even when that text fails to decrypt. Returns false, leaving license null, when
     * nothing is found or decryption or parsing fails.
     */
    private boolean loadLicense() {
        String filename = this.computeStoreKey();
        List<LicenseStore> stores = StoreRegistry.getStores(Edition.CORE);
        String cipherText = null;
        for (LicenseStore store : stores) {
            cipherText = store.read(filename);
            if (null != cipherText) {
                break;
            }
        }
        if (null == cipherText) {
            return false;
        }
        this.license = this.decryptLicense(cipherText);
        return null != this.license;
    }

    private String encryptLicense(final NonCommercialLicense license) {
        byte[] initializationVector = new byte[]{35, -111, 100, 2, 18, -22, 51, 66, -34, -39, 0, -6, 25, -14, 0, -8};
        String cipherText = null;
        try {
            // The IV array is rebuilt on each call, so the shift by 10 * year + month is applied
            // once per call and never compounds. decryptLicense repeats the same loop, and the two
            // must stay identical.
            for (int i = 0; i < initializationVector.length; i++) {
                initializationVector[i] = (byte) ((initializationVector[i] + 10 * this.getReleaseYear() + this.getReleaseMonth()) % 256);
            }
            IvParameterSpec iv = new IvParameterSpec(initializationVector);

            SecretKeySpec skeySpec = new SecretKeySpec(this.encryptKey, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            // The encrypted plaintext is the license's toString form. getBytes here and new String
            // in decryptLicense both use the platform default charset.
            byte[] encrypted = cipher.doFinal(license.toString().getBytes());
            cipherText = BaseEncoding.base64().encode(encrypted);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | NoSuchAlgorithmException | IllegalBlockSizeException | InvalidKeyException | BadPaddingException e) {
            Logger.error(e, "Non Commercial encryption failure");
        }

        return cipherText;
    }

    private NonCommercialLicense decryptLicense(final String cipherText) {
        byte[] initializationVector = new byte[]{35, -111, 100, 2, 18, -22, 51, 66, -34, -39, 0, -6, 25, -14, 0, -8};
        NonCommercialLicense license = null;
        try {
            for (int i = 0; i < initializationVector.length; i++) {
                initializationVector[i] = (byte) ((initializationVector[i] + 10 * this.getReleaseYear() + this.getReleaseMonth())
                        % 256);
            }
            IvParameterSpec iv = new IvParameterSpec(initializationVector);

            SecretKeySpec skeySpec = new SecretKeySpec(this.decryptKey, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            // Malformed Base64 from a store makes the decoder throw IllegalArgumentException,
            // which is why that exception is caught below. Unrecognized plaintext makes parse
            // return null.
            byte[] original = cipher.doFinal(BaseEncoding.base64().decode(cipherText));

            license = NonCommercialLicense.parse(new String(original));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | InvalidKeyException | BadPaddingException | InvalidAlgorithmParameterException | IllegalArgumentException e) {
            Logger.error(e, "Non Commercial decryption failed");
        }

        return license;
    }

    /**
     * Attempts deletion in every Core store, logging each failure and continuing with the rest.
     */
    public void deleteLicense() {
        String filename = this.computeStoreKey();
        List<LicenseStore> stores = StoreRegistry.getStores(Edition.CORE);
        for (LicenseStore store : stores) {
            try {
                store.delete(filename);
            } catch (IOException e) {
                Logger.warn(e, "Warning: store.delete failed on {0}", new Object[]{store.toString()});
            }
        }
    }
}
