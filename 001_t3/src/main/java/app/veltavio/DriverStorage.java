/*
 * Manages the on-disk store of driver jars, with one subdirectory per driver type under a root
 * directory; installJar, listJars and clearDriverDir all resolve it through getDriverDir.
 */
package app.veltavio;

import t3.utils.registry.PathStrings;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;


class DriverStorage {

    private final Path rootDir;

    public DriverStorage(Path driverRootDirectory) {
        this.rootDir = driverRootDirectory;
    }

    /**
     * Deleting and recreating the directory first leaves only the new jar in it.
     */
    public void installJar(DriverType drv, Path jar) throws IOException {
        Path installPath = getDriverDir(drv);
        FileUtils.deleteDirectory(installPath.toFile());
        Files.createDirectories(installPath);
        FileUtils.copyFileToDirectory(jar.toFile(), installPath.toFile());
    }

    /**
     * Only one driver class has a bundled directory key; every other class gets null.
     */
    private String getBundledDirName(String driverClassName) {
        if ("oracle.jdbc.OracleDriver".equals(driverClassName)) {
            return "OracleJDBCDriverPath";
        }
        return null;
    }

    public List listJars(DriverType drv) throws IOException {
        List resultDirs = new LinkedList<>();

        // The bundled directory, if it exists, goes into the list ahead of the installed files, so
        // DriverRegistry tries it first.
        String bundledDirName = PathStrings.getString(getBundledDirName(drv.getClassName()));
        if (bundledDirName != null) {
            Path bundledDir = Paths.get(bundledDirName);
            if (Files.exists(bundledDir)) {
                resultDirs.add(bundledDir);
            }
        }

        Path installPath = getDriverDir(drv);
        if (Files.exists(installPath)) {
            try (Stream files = Files.list(installPath)) {
                // Every entry of the driver directory is returned, whatever its extension.
                resultDirs.addAll((Collection) files.collect(Collectors.toList()));
            } catch (UncheckedIOException ex) {
                // Files.list can report read errors during iteration as UncheckedIOException;
                // unwrapping restores the declared IOException.
                throw ex.getCause();
            }
        }
        return resultDirs;
    }

    /**
     * Empties the directory but keeps it, and does nothing when it does not exist.
     */
    public void clearDriverDir(DriverType drv) throws IOException {
        Path root = getDriverDir(drv);
        if (Files.exists(root)) {
            FileUtils.cleanDirectory(root.toFile());
        }
    }

    public void deleteRootDir() throws IOException {
        FileUtils.deleteDirectory(rootDir.toFile());
    }

    private Path getDriverDir(DriverType drv) {

        String dirName;

        // Every current DriverType constant has a case, so the default is reached only by a
        // constant without one. These names are separate from getShortName: POSTGRE_DRIVER gives
        // "postgres" here but "postgre" there.
        switch (drv) {
            case MYSQL_DRIVER:
                dirName = "mysql";
                break;
            case MSSQL_DRIVER:
                dirName = "mssql";
                break;
            case ORACLE_DRIVER:
                dirName = "oracle";
                break;
            case POSTGRE_DRIVER:
                dirName = "postgres";
                break;
            case DB2_DRIVER:
                dirName = "db2";
                break;
            case SYBASE:
                dirName = "sybase";
                break;
            default:
                throw new UnsupportedOperationException();
        }

        return rootDir.resolve(dirName);
    }
}
