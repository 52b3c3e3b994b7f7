package t3.common.lic.store;

import java.io.IOException;

/**
 * A place where license data is kept under a key.
 */
public interface LicenseStore {

    /**
     * @return the stored text, or null if there is none
     */
    String read(String key);

    void write(String key, String value) throws IOException;

    /**
     * After a delete, read gives null, as for a key never written.
     */
    void delete(String key) throws IOException;
}
