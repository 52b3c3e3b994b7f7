/*
 * Makes JDBC drivers from user-supplied jar files usable. It loads a driver class through its own
 * URLClassLoader and registers it with DriverManager inside a WrappedDriver. It keeps the loaders
 * per driver type, so uninstall can deregister the driver, close them and clear the stored jars.
 * DriverStorage holds the jars on disk, and isAvailable looks for an already registered wrapper
 * before trying each stored jar in turn.
 */
package app.veltavio;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.pmw.tinylog.Logger;

import t3.utils.CollectionUtils;

public class DriverRegistry {

    private DriverRegistry(DriverStorage storage) {
        this.storage = storage;
    }

    /**
     * Loaders created for each driver type by every class-load attempt, isLoadable checks
     * included; uninstall closes and removes them.
     */
    private final ListMultimap loadersByDriver = ArrayListMultimap.create();
    private final DriverStorage storage;
    private static DriverRegistry instance;

    /**
     * Created lazily on first call; under JUnit a different folder in the user's home directory is
     * used, so test runs and normal runs keep separate stores.
     */
    public static DriverRegistry getInstance() {
        if (instance == null) {
            Path drivers;
            if (CollectionUtils.isRunningUnderJUnit()) {
                drivers = Paths.get(System.getProperty("user.home"),
                        ".3T", "UserProvidedDriverRegistryTest");
            } else {
                drivers = Paths.get(System.getProperty("user.home"),
                        ".3T", "user-provided-drivers");
            }
            instance = new DriverRegistry(new DriverStorage(drivers));
        }
        return instance;
    }

    static DriverRegistry forDirectory(Path driverRootDirectory) {
        return new DriverRegistry(new DriverStorage(driverRootDirectory));
    }

    public boolean isLoadable(Path jarPath, DriverType driver) {
        Class cl = loadDriverClass(jarPath, driver);
        if (cl == null) {
            return false;
        }
        return true;
    }

    private Class loadDriverClass(Path jarFile, DriverType driver) {
        try {
            URL jarURL = jarFile.toUri().toURL();
            URLClassLoader loader = new URLClassLoader(new URL[] {jarURL});
            loadersByDriver.put(driver, loader);
            // The false flag loads the class without running its static initializer, so a driver
            // that registers itself on initialization does not do so here.
            return Class.forName(driver.getClassName(), false, loader);
        } catch (MalformedURLException | ClassNotFoundException | UnsupportedClassVersionError ex) {
            Logger.debug(ex);
            return null;
        }
    }

    public boolean isAvailable(DriverType drv) throws IOException {
        if (isRegistered(drv)) {
            return true;
        }

        List<Path> paths = storage.listJars(drv);
        for (Path path : paths) {
            boolean loaded = registerFromPath(drv, path);
            if (loaded) {
                return true;
            }
        }
        return false;

    }

    /**
     * Only WrappedDriver entries are recognised, so a driver registered directly with
     * DriverManager does not count as registered here.
     */
    private static boolean isRegistered(DriverType driver) {
        Enumeration drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements()) {
            Driver current = (Driver) drivers.nextElement();
            if (current instanceof WrappedDriver && ((WrappedDriver) current).matchesClassName(driver.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private boolean registerFromPath(DriverType driver, Path loader) {
        if (loader == null) {
            return false;
        }
        Class cl = loadDriverClass(loader, driver);
        if (cl == null) {
            return false;
        }
        try {
            Driver drv = (Driver) cl.newInstance();
            // DriverManager only hands out drivers whose class the caller's class loader can see;
            // the wrapper's class comes from this application's loader, while the delegate's class
            // comes from the separate URLClassLoader.
            DriverManager.registerDriver(new WrappedDriver(drv));
        } catch (InstantiationException | IllegalAccessException | SQLException ex) {
            Logger.error(ex);
            return false;
        }
        return true;
    }

    public void install(DriverType drv, Path jar) throws IOException, SQLException {
        if (!isLoadable(jar, drv)) {
            throw new IllegalArgumentException(String.format("%s does not seem to be a JAR file containing %s", jar, drv.getDisplayName()));
        }
        // Uninstalling first deregisters any earlier driver and closes its loaders, the one opened
        // by the isLoadable check just above included. It also empties the directory before the
        // new jar is copied in.
        uninstall(drv);
        storage.installJar(drv, jar);
    }

    public void uninstallAll() throws SQLException, IOException {
        // Keys are copied because uninstall removes entries from loadersByDriver while this loop
        // runs.
        Set<DriverType> installed = new HashSet<>(loadersByDriver.keySet());
        for (DriverType driver : installed) {
            uninstall(driver);
        }
        storage.deleteRootDir();
    }

    public void uninstall(DriverType drv) throws SQLException, IOException {

        // Collections.list takes a snapshot, so deregistering inside the loop does not change the
        // enumeration being walked.
        List<Driver> drivers = Collections.list(DriverManager.getDrivers());
        for (Driver driver : drivers) {
            if (driver instanceof WrappedDriver && ((WrappedDriver) driver).matchesClassName(drv.getClassName())) {
                DriverManager.deregisterDriver(driver);
            }
        }

        List<URLClassLoader> loaders = loadersByDriver.get(drv);
        for (URLClassLoader loader : loaders) {
            try {
                loader.close();
            } catch (Exception ex) {
                Logger.warn(ex);
            }
        }
        loadersByDriver.removeAll(drv);

        storage.clearDriverDir(drv);
    }
}
