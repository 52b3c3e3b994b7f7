/*
 * Tests SslSettingsChange stores protected by a master password. A password encrypted with one
 * store decrypts after the store is reopened, and a secret migrated to a second store reads only
 * with that store. The default store works again after it is disposed and ensureDefault is called,
 * and opening with the wrong master password fails.
 */
package t3.utils.keystore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import testsupport.TempHome;

class SslSettingsChangeTest {

    @RegisterExtension
    final TempHome home = new TempHome();

    @Test
    void passwordEncryptedWithPrivateKeyStoreIsReadAfterReopening() throws Exception {
        // A 16-byte IV, the size of one AES block; the same array is passed to both encrypt and
        // decrypt.
        byte[] iv = new byte[16];
        byte[] encrypted = SslSettingsChange.create("master-1".toCharArray()).encrypt("db-pass".toCharArray(), iv);

        // Opened with the same master password the store was created with.
        SslSettingsChange reopened = SslSettingsChange.open("master-1".toCharArray());

        assertArrayEquals("db-pass".toCharArray(), reopened.decrypt(encrypted, iv));
    }

    @Test
    void passwordMovedToPrivateKeyStoreIsReadOnlyWithIt() throws Exception {
        SslSettingsChange from = SslSettingsChange.create("master-1".toCharArray());
        SslSettingsChange to = SslSettingsChange.create("master-2".toCharArray());
        SecretChars secret = new SecretChars("db-pass".toCharArray(), from, true);

        // migrate returns a new SecretChars holding the ciphertext and IV made with the target
        // store.
        SecretChars moved = SslSettingsChange.migrate(secret, from, to);

        assertArrayEquals("db-pass".toCharArray(), to.decrypt(moved.getEncrypted(), moved.getIv()));
        // AES/CBC with the wrong key fails on its padding, or (about once in 256) yields other bytes
        char[] readWithOld;
        try {
            readWithOld = from.decrypt(moved.getEncrypted(), moved.getIv());
        } catch (IllegalStateException refused) {
            // A refused read counts as null, which is never equal to the password.
            readWithOld = null;
        }
        // Arrays.equals returns false when only one side is null, so both a refusal and wrong
        // bytes pass.
        assertFalse(Arrays.equals("db-pass".toCharArray(), readWithOld));
    }

    /** Switch to default encryption in the run of the first-start wizard, which disposed the default key store. */
    @Test
    void defaultKeyStoreEncryptsAfterTheWizardDisposedIt() {
        SslSettingsChange.getDefault().dispose();
        // ensureDefault has to bring back a working default store after dispose, as happens during
        // the wizard.
        SslSettingsChange.ensureDefault();

        // A SecretChars built without a store uses the default one, so getting the text back shows
        // that store encrypts and decrypts again.
        assertEquals("db-pass", new SecretChars("db-pass".toCharArray()).revealString());
    }

    @Test
    void wrongMasterPasswordIsRefused() throws Exception {
        SslSettingsChange.create("master-1".toCharArray());

        // Any exception type passes.
        assertThrows(Exception.class, () -> SslSettingsChange.open("master-2".toCharArray()));
    }
}
