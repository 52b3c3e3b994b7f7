package t3.common.lic.store;

import java.util.Collections;
import java.util.List;

import t3.common.lic.storage.LicenseStorage;
import t3.utils.Edition;

/**
 * Gives the stores that hold an edition's license data.
 */
public class StoreRegistry {

    private StoreRegistry() {
    }

    public static List<LicenseStore> getStores(Edition edition) {
        // Each call builds a new store; the list holds exactly that one store and cannot be
        // changed.
        return Collections.singletonList(new LicenseStorage(edition));
    }
}
