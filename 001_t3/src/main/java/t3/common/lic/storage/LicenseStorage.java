/*
 * Reads and writes one edition's license values in a property store of its own, and saves the
 * store after every change so each write is persisted at once.
 */
package t3.common.lic.storage;

import java.io.IOException;
import java.util.Locale;

import t3.common.lic.store.LicenseStore;
import t3.utils.Edition;
import t3.utils.appprops.PropertyStore;

/**
 * The license data of one edition, kept in the application's property stores.
 */
public class LicenseStorage implements LicenseStore {

    private final PropertyStore propertyStore;

    public LicenseStorage(Edition edition) {
        // Locale.ROOT keeps the lower-casing independent of the user's locale; Edition.CORE gives
        // the store name license_storage_core.
        this.propertyStore = PropertyStore.getStore("license_storage_" + edition.name().toLowerCase(Locale.ROOT));
    }

    public String getValue(String key) {
        return propertyStore.getString(key, null);
    }

    public void setValue(String key, String value) throws IOException {
        propertyStore.setString(key, value);
        save();
    }

    @Override
    public String read(String key) {
        return getValue(key);
    }

    @Override
    public void write(String key, String value) throws IOException {
        setValue(key, value);
    }

    @Override
    public void delete(String key) throws IOException {
        // Deleting writes null through setValue, so it saves the store like any other change.
        setValue(key, null);
    }

    private void save() throws IOException {
        try {
            propertyStore.save();
        } catch (RuntimeException e) {
            // Save failures are rethrown as IOException, the only exception the LicenseStore
            // methods declare.
            throw new IOException("Unable to save the license storage", e);
        }
    }

    @Override
    public String toString() {
        return "LicenseStorage[" + propertyStore + "]";
    }
}
