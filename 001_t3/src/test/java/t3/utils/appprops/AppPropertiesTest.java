/*
 * Checks the application settings: the defaults when no settings file can be read, that a copy
 * keeps its edits apart from the original, and that saved values survive a reload from the file
 * under the user's home.
 */
package t3.utils.appprops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppPropertiesTest {

    @Test
    void freshInstallHasTheDefaultsCallersUse(@TempDir Path home) {
        // A path that does not exist is reported through isLoadFailed, not an exception, and the
        // values checked below come back at their defaults.
        AppProperties props = AppProperties.load(home.resolve("missing.zip"));
        assertTrue(props.isLoadFailed());
        assertEquals(app.utils.docsview.SizeLimitMode.OFF, props.getTableViewAutoSizeMode());
        assertEquals(ScanSink.LAST_ENTRIES, props.getDefaultSchemaScanOrder());
        assertEquals(t3.utils.gui.theming.ThemeOption.system_theme, props.getTheme());
        assertEquals(java.net.Proxy.NO_PROXY, props.getProxy());
        assertFalse(props.getServer3tSshConnectionInfo().isEnabled());
    }

    @Test
    void aCopysSignInProxyChangesStayOutOfTheSettings(@TempDir Path home) {
        // Test connectivity writes the page's values into a copy; Cancel keeps none of them
        AppProperties props = AppProperties.load(home.resolve("missing.zip"));
        props.copy().getProxyConfigForLicenseManager().setBasicAuthUsername("bob");
        // The original still has an empty user name, so the copy's proxy settings for the license
        // manager are a separate object.
        assertEquals("", props.getProxyConfigForLicenseManager().getBasicAuthUsername());
    }

    @Test
    void saveThenReloadKeepsSettings(@TempDir Path home) throws Exception {
        // The singleton finds its file through user.home, so the property is pointed at the
        // temporary folder before reloadInstance and restored in the finally block.
        String realHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            AppProperties.reloadInstance();
            AppProperties props = AppProperties.getInstance();
            props.setConnectionManagerSortColumn("lastUsed");
            props.setWordWrapped("shell", true);
            props.save();
            // save writes app-properties.zip under .3T/studio-3t inside the home folder.
            assertTrue(Files.exists(home.resolve(".3T").resolve("studio-3t").resolve("app-properties.zip")));

            // Reloading again reads the file just written, so the checks below see what was saved
            // to disk.
            AppProperties.reloadInstance();
            AppProperties loaded = AppProperties.getInstance();
            assertFalse(loaded.isLoadFailed());
            assertEquals("lastUsed", loaded.getConnectionManagerSortColumn());
            assertTrue(loaded.isWordWrapped("shell"));
        } finally {
            System.setProperty("user.home", realHome);
            // The private static instance is cleared by reflection so that a later getInstance
            // builds the singleton again instead of reusing one tied to the temporary home.
            Field instance = AppProperties.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
