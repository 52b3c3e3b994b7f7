package app.veltavio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.microsoft.sqlserver.jdbc.SQLServerDriver;

/** Installing and removing a user-provided JDBC driver JAR (the driver dialogs of SQL connections). */
class DriverRegistryTest {

    @TempDir
    Path dir;

    @Test
    void installedDriverIsRegisteredUntilUninstalled() throws Exception {
        Path jar = Paths.get(SQLServerDriver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        DriverRegistry registry = DriverRegistry.forDirectory(dir.resolve("drivers"));
        assertFalse(registry.isAvailable(DriverType.MSSQL_DRIVER));

        registry.install(DriverType.MSSQL_DRIVER, jar);

        assertTrue(Files.exists(dir.resolve("drivers").resolve("mssql").resolve(jar.getFileName())));
        assertTrue(registry.isAvailable(DriverType.MSSQL_DRIVER));
        registry.uninstall(DriverType.MSSQL_DRIVER);
        assertFalse(registry.isAvailable(DriverType.MSSQL_DRIVER));
    }

    @Test
    void fileWithoutTheDriverIsRefused() throws Exception {
        Path notAJar = Files.writeString(dir.resolve("ojdbc8.jar"), "not a jar");
        DriverRegistry registry = DriverRegistry.forDirectory(dir.resolve("drivers"));

        assertThrows(IllegalArgumentException.class, () -> registry.install(DriverType.ORACLE_DRIVER, notAJar));
        assertFalse(Files.exists(dir.resolve("drivers").resolve("oracle")));
    }
}
