package t3.utils.appprops;

import t3.utils.AppLicense;
import t3.utils.AppPaths;

public class SettingsManager {

    /**
     * Created once when the class loads; the hook below registers a flush of this store.
     */
    private final static PropertyStore store = PropertyStore.fromFile(AppPaths.resolveInDotDirectory("default_store.properties").toFile());

    static {
        AppLicense.addShutdownHook(store::flush);
    }

    public static PropertyStore getStore() {
        return store;
    }
}

// EOF
