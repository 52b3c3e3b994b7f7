package t3.utils.executable;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.AppLicense;
import t3.utils.AppPaths;
import t3.utils.Platform;
import t3.utils.TextUtils;
import t3.utils.appprops.AppProperties;

/**
 * Provides a cleaner interface to detect and manage different executable
 * sources and types.
 */
public class ExecutableFactory {

    /**
     * Groups: tool, source key, version property string, and path after "|"; the path may contain
     * colons.
     */
    private static final Pattern specPattern = Pattern.compile("^([^:]+):([^:]+):([^|]*)\\|(.*)$");
    /**
     * Not synchronised, so concurrent first calls may build two instances for the same key.
     */
    private static final Map cache = new HashMap();

    /**
     * Returns a version of the {@link Executable} using an executable found on the PATH
     * at execution time. The {@link Executable#getKey() key} of the executable will be
     * a constant, so detected tool information will be "fresh" on repeated calls.
     */
    public static Executable onPath(String toolName) {
        return new OnPathExecutable(toolName);
    }
    
    /**
     * Returns a version of the {@link Executable} using the bundled executable.
     */
    public static Executable bundled(String toolName) {
        return bundledWithVersion(toolName, null);
    }
    
    /**
     * Returns a version of the {@link Executable} using the bundled executable.
     */
    public static Executable bundledWithVersion(String toolName, ServerVersion version) {
        // A null version is looked up as (tool, null) but stored under the resolved version, so it
        // misses each time and builds a fresh instance that is then cached again.
        BundledExecutable executable = (BundledExecutable) cache.get(new Pair(toolName, version));
        if (executable == null) {
            ServerVersion targetVersion = version;
            // version argument overwrites properties version
            if (targetVersion == null) {
                targetVersion = AppProperties.getInstance().getBundledToolsVersion();
            }
            executable = new BundledExecutable(toolName, targetVersion);
            cache.put(new Pair(toolName, targetVersion), executable);
        }
        return executable;
    }

    /**
     * Returns a version of the {@link Executable} using a user specified path.
     */
    public static Executable userSpecified(String toolName, String userPath) {
        return new UserSpecifiedExecutable(toolName, userPath);
    }

    /**
     *
     * @return clean-up task to remove previous version of unused third party executables
     */
    public static Runnable thirdPartyCleanupTask() {
        // Removes every entry under third-party except "100.0.0" and the folder for the current
        // connection config id.
        return () -> {
            Path dotDirectoryPath = AppPaths.getDotDirectory();
            if (dotDirectoryPath == null) {
                Logger.debug("No .3T/ directory found, terminating cleanup process.");
                return;
            }
            String thirdPartyPath = Paths.get(dotDirectoryPath.toAbsolutePath().toString(), "third-party").toString();
            final File thirdPartyDir = new File(thirdPartyPath);
            if (!thirdPartyDir.exists()){
                Logger.debug("No .3T/third-party/ directory found, terminating cleanup process.");
                return;
            }
            if (!thirdPartyDir.isDirectory()){
                Logger.warn("Unexpected file found. This file supposed to be a directory instead of file. "+thirdPartyDir.getAbsolutePath());
                return;
            }
            File[] thirdPartyFiles = null;
            try {
                thirdPartyFiles = thirdPartyDir.listFiles();
            } catch (SecurityException e){
                Logger.error(e, "Failed to read children files/directories under '.3T/third-party'");
            }
            // in case listing the directory failed
            if(thirdPartyFiles == null){
                return;
            }
            final List removedDirectories = new ArrayList();
            final List removedFiles = new ArrayList();
            for (File file : thirdPartyFiles) {
                // This is read once per entry; a null id would throw here.
                final String connectionConfitId = AppLicense.getConnectionInfo().toString();
                if ("100.0.0".equals(file.getName()) || connectionConfitId.equals(file.getName())) {
                    continue; // keep the "100.0.0" and the current folder
                }
                if (!file.isDirectory()) { // handle unexpected files
                    final String fileName = file.getName();
                    try {
                        Files.delete(file.toPath());
                        removedFiles.add(fileName);
                    } catch (IOException e) {
                        Logger.warn(e, "Failed to remove unexpected file under third-party: " + fileName);
                    }
                    continue;
                }
                final String directoryName = file.getName();
                try {
                    FileUtils.deleteDirectory(file);
                    removedDirectories.add(directoryName);
                } catch (IOException | IllegalArgumentException e) {
                    Logger.error(e, "Failed to remove directory " + directoryName);
                }
            }
            if (!removedDirectories.isEmpty()) {
                final String quantityString;
                if (removedDirectories.size() == 1){
                    quantityString = "directory";
                } else {
                    quantityString = "directories";
                }
                Logger.info("Removed " + removedDirectories.size() + " " + quantityString + ": " + removedDirectories );
            }
            if (!removedFiles.isEmpty()){
                Logger.info("Removed " + TextUtils.pluralize(removedFiles.size(), "file") + ": " + removedFiles);
            }
        };
    }

    public static Executable mongo() {
        return findByName("mongo");
    }

    /**
     *
     * @return path of mac bundle java directory or null
     */
    private static String findMacBundleJavaPath() {
        String result = System.getProperty("java.library.path");
        if (result != null) {
            // Picks the first library path entry inside a Mac app bundle's Contents/Java folder.
            result = Arrays.stream(result.split(":"))
                            .filter(part -> part.endsWith("/Contents/Java"))
                            .findFirst()
                            .orElse(null);
        }
        return result;
    }

    /**
     *
     * @return optional path to mac bundle java directory if running in a bundled environment
     */
    public static Optional findMacBundlePath() {
        if (Platform.isMac()) {
            // Either system property marks a packaged machine, which is treated as not running
            // from a bundle.
            boolean packagedMachine = (System.getProperty("T3Machine") != null || System.getProperty("3TMachine") != null);
            if (!packagedMachine) {
                String bundlePath = findMacBundleJavaPath();
                if (!Strings.nullToEmpty(bundlePath).trim().isEmpty()) {
                    return Optional.of(bundlePath);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * @return true if the named tool is bundled and available
     */
    public static boolean isBundledAvailable(String toolName) {
        return bundled(toolName).isAvailable();
    }

    /**
     *
     * @return the default executable to use for a given tool (bundled if available, on path otherwise)
     */
    public static Executable resolve(String toolName) {
        if (ExecutableFactory.isBundledAvailable(toolName)) {
            return bundled(toolName);
        } else {
            return onPath(toolName);
        }
    }

    /**
     * @deprecated uses application properties, forcing inconsistent state for generic code.
     *             Please prefer {@link #resolve(java.lang.String) } or {@link #isBundledAvailable(java.lang.String)} instead.
     * @return the Executable previously specified by the user, the bundled version or the on path version (in that priority)
     */
    @Deprecated
    public static Executable findByName(String toolName) {
        // application properties takes precedence
        Executable result = AppProperties.getInstance().getExecutable(toolName);
        
        // bundled takes precedence over on-path
        if (result == null) {
            result = bundled(toolName);
            if (!result.isAvailable()) {
                result = onPath(toolName);
            }
        }
        return result;
    }

    /**
     * Parses an Executable specification (see {@link Executable#getDescriptor()}) to reconstruct an executable.
     * @param value
     * @param onSpecMustExistOnPath when true, the version is taken from the spec; otherwise the
     *                              bundled tools version from the application properties is used.
     * @return an executable referenced by the given spec or null if not possible to parse
     */
    public static Executable parse(String value, boolean onSpecMustExistOnPath) {
        if (Strings.isNullOrEmpty(value)) {
            return null;
        }
        Matcher matcher = specPattern.matcher(value);
        if (matcher.find()) {
            String tool = matcher.group(1);
            ExecutableSource source = ExecutableSource.fromPropertiesKey(matcher.group(2));
            // An unknown source key defaults to bundled and then gets the availability check
            // below.
            if (source == null) {
                source = ExecutableSource.BUNDLED;
            }
            if (source == ExecutableSource.BUNDLED && !isBundledAvailable(tool)) {
                // fall back to on path if the bundled tool is not available
                source = ExecutableSource.ON_PATH;
            }
            // Bundled spec versions are ignored unless the flag is set, so settings follow the
            // current tools version.
            ServerVersion resolvedVersion = AppProperties.getInstance().getBundledToolsVersion();
            // only take the version from the spec when onSpecMustExistOnPath = true
            if (onSpecMustExistOnPath) {
                resolvedVersion = ServerVersion.fromPropertyString(matcher.group(3));
            }
            // The path is used only for user-specified tools.
            String path = matcher.group(4);
            switch (source) {
                case BUNDLED:
                    return bundledWithVersion(tool, resolvedVersion);
                case USER_SPECIFIED:
                    return userSpecified(tool, path);
                default:
                    return onPath(tool);
            }
        } else {
            return null;
        }
    }

}
