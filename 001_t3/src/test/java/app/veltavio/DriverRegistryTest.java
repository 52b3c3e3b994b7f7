/*
 * Installs and removes a JDBC driver JAR through a registry rooted in a temporary folder, and
 * checks that a file without the driver is refused. A third test checks that the driver
 * preferences page validates a file chosen on a tab that is no longer shown. The registry tests
 * need no display; the page test is skipped when there is none.
 */
package app.veltavio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.microsoft.sqlserver.jdbc.SQLServerDriver;

import app.utils.gui.FileChooser;
import t3.utils.gui.preferences.DriverPreferencesPage;

/** Installing and removing a user-provided JDBC driver JAR (the driver dialogs of SQL connections). */
class DriverRegistryTest {

    /**
     * A fresh folder for each test, so drivers installed in one test never reach another.
     */
    @TempDir
    Path dir;

    @Test
    void installedDriverIsRegisteredUntilUninstalled() throws Exception {
        // The JAR on the test class path that holds SQLServerDriver, found through its code source
        // location.
        Path jar = Paths.get(SQLServerDriver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        DriverRegistry registry = DriverRegistry.forDirectory(dir.resolve("drivers"));
        // Nothing has been installed yet in the new folder.
        assertFalse(registry.isAvailable(DriverType.MSSQL_DRIVER));

        registry.install(DriverType.MSSQL_DRIVER, jar);

        // Installing copies the file, under its own name, into a folder for that driver, here
        // mssql.
        assertTrue(Files.exists(dir.resolve("drivers").resolve("mssql").resolve(jar.getFileName())));
        assertTrue(registry.isAvailable(DriverType.MSSQL_DRIVER));
        registry.uninstall(DriverType.MSSQL_DRIVER);
        assertFalse(registry.isAvailable(DriverType.MSSQL_DRIVER));
    }

    @Test
    void fileWithoutTheDriverIsRefused() throws Exception {
        // Named like a JAR, but it holds plain text.
        Path notAJar = Files.writeString(dir.resolve("ojdbc8.jar"), "not a jar");
        DriverRegistry registry = DriverRegistry.forDirectory(dir.resolve("drivers"));

        assertThrows(IllegalArgumentException.class, () -> registry.install(DriverType.ORACLE_DRIVER, notAJar));
        // A refused install leaves no oracle folder behind.
        assertFalse(Files.exists(dir.resolve("drivers").resolve("oracle")));
    }

    @Test
    void aFileChosenInATabNotShownIsCheckedOnApply() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        Path notAJar = Files.writeString(dir.resolve("db2jcc4.jar"), "not a jar");
        Shell shell = new Shell(Display.getDefault());
        try {
            DriverPreferencesPage page = new DriverPreferencesPage();
            List<FileChooser> choosers = new ArrayList<>();
            collectChoosers(page.createControl(shell), choosers);
            page.selectDb2();
            // The second chooser gets the bad file while the Db2 tab is selected.
            choosers.get(1).setPath(notAJar.toString());
            // Switching to the Oracle tab hides the Db2 tab before validation runs.
            page.selectOracle();

            // A non-null result means validation found a problem, so the file on the hidden tab
            // was still checked.
            assertNotNull(page.validate());
        } finally {
            shell.dispose();
        }
    }

    /**
     * Searches depth-first in child order and never looks inside a FileChooser itself.
     */
    private static void collectChoosers(Composite parent, List<FileChooser> choosers) {
        for (Control child : parent.getChildren()) {
            if (child instanceof FileChooser) {
                choosers.add((FileChooser) child);
            } else if (child instanceof Composite) {
                collectChoosers((Composite) child, choosers);
            }
        }
    }
}
