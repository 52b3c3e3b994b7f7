/*
 * Holds one process-wide property store with id "trusted-store", and registers its flush as a
 * shutdown hook when the class is initialized.
 */
package t3.utils.appprops;

import t3.utils.AppLicense;

public class TrustedStoreHolder
{
    private final static PropertyStore store = PropertyStore.trusted("trusted-store");

    static {
        AppLicense.addShutdownHook( store::flush );
    }

    public static PropertyStore getStore() {
        return store;
    }
}

// EOF
