/*
 * Holds one process-wide property store, read from default_store.properties in the dot directory,
 * and registers that store's flush as a shutdown hook when the class is first initialized.
 * getStore(name), getSubStore and getSettings each return store.getSubStore(name), so they give
 * the same result.
 */
package t3.utils.appprops;

import t3.utils.AppLicense;
import t3.utils.AppPaths;

public class SettingsManager {

    /**
     * Static initializers run in textual order, so this field is set before the static block below
     * registers store::flush.
     */
    private final static PropertyStore store = PropertyStore.fromFile(AppPaths.resolveInDotDirectory("default_store.properties").toFile());

    static {
        AppLicense.addShutdownHook(store::flush);
    }

    private static final SettingsManager instance = new SettingsManager();

    public static PropertyStore getStore() {
        return store;
    }

    public static SettingsManager getInstance() {
        return instance;
    }

    /** The part of the default store that belongs to the named owner. */
    public PropertyStore getStore(String name) {
        return store.getSubStore(name);
    }

    public PropertyStore getSubStore(String name) {
        return store.getSubStore(name);
    }

    public PropertyStore getSettings(String name) {
        return store.getSubStore(name);
    }
}

// EOF
