/*
 * Locates a tool executable packaged as a classpath resource under t3/bundled/<platform>/<version
 * user string>/ and unpacks it into the third-party folder of the dot directory, grouped by
 * connection info and version. isAvailable only probes for the resource. resolveExecutable does
 * the real work: it compares MD5 digests of the unpacked copy and the resource, deletes a copy
 * that differs, and re-extracts it along with license and native library files. It then checks
 * that the file is readable and executable. Digests are kept in one static map shared by all
 * instances.
 */
package t3.utils.executable;

import com.google.common.base.Strings;
import com.google.common.io.Resources;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.mina.core.RuntimeIoException;
import org.pmw.tinylog.Logger;

import t3.utils.AppLicense;
import t3.utils.AppPaths;
import t3.utils.Platform;

public class BundledExecutable extends Executable {

    /**
     * Maps cache keys to MD5 byte arrays. Resource digests are keyed by URL string, and
     * unpacked-file digests by path plus "$" plus last-modified time, so a rewritten file gets a
     * new key instead of a stale hit.
     */
    private static final Map digestCache = new ConcurrentHashMap();

    BundledExecutable(String executableName, ServerVersion version) {
        super(executableName, ExecutableSource.BUNDLED, version);
    }

    @Override
    public boolean isAvailable() {
        try {
            // Guava's Resources.getResource throws IllegalArgumentException when the resource is
            // absent, so the catch below is what turns a missing bundle into false.
            return bundledResource() != null;
        } catch (Exception ignored) {
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static void clearDigest(String locationPath) {
        digestCache.remove(locationPath);
    }

    private static byte[] cachedMd5(String cacheKey, Supplier<byte[]> source) {
        // computeIfAbsent runs the supplier only on a miss. If the supplier throws, nothing is
        // stored and the exception reaches the caller; a null result is not stored either, so a
        // later call tries again.
        return (byte[]) digestCache.computeIfAbsent(cacheKey, (key) -> {
            try {
                return MessageDigest.getInstance("MD5").digest(source.get());
            } catch (NoSuchAlgorithmException e) {
                // Should never get here, MD5 should be supported in Java
                return null;
            }
        });
    }

    /**
     * Copies license texts next to the executable, plus the platform's shared libraries on Windows
     * and macOS. Any failure escaping unpackResource is logged rather than propagated, so
     * resolution still succeeds.
     */
    private void unpackResourceFiles(String resourcePath, String versionPath) {
        try {
            unpackResource(resourcePath, versionPath, "MPL-2", false);
            unpackResource(resourcePath, versionPath, "GNU-AGPL-3.0", true);
            unpackResource(resourcePath, versionPath, "THIRD-PARTY-NOTICES", false);
            if (Platform.isWindows()) {
                unpackResource(resourcePath, versionPath, "libeay32.dll", false);
                unpackResource(resourcePath, versionPath, "ssleay32.dll", false);
                unpackResource(resourcePath, versionPath, "msvcr120.dll", true);
                unpackResource(resourcePath, versionPath, "msvcp120.dll", true);
                unpackResource(resourcePath, versionPath, "msvcp140.dll", true);
                unpackResource(resourcePath, versionPath, "vcruntime140.dll", true);
            }
            if (Platform.isMac()) {
                unpackResource(resourcePath, versionPath, "libcrypto.1.0.0.dylib", true);
                unpackResource(resourcePath, versionPath, "libssl.1.0.0.dylib", true);
            }
        }
        catch (Throwable e) {
            Logger.error(e, "Couldn't unpack resource files");
        }
    }

    private void unpackResource(String resourcePath, String versionPath, String resourceName, boolean ignoreErrors) {
        File target = thirdPartyFile(versionPath, resourceName);
        // An existing file is never overwritten, so only files missing from the version folder are
        // copied.
        if (target.exists()) {
            return;
        }
        try {
            String fullPath = resourcePath;
            if (versionPath != null) {
                fullPath += "/" + versionPath;
            }
            fullPath += "/" + resourceName;
            FileUtils.copyURLToFile(Resources.getResource(fullPath), target);
        } catch (Throwable e) {
            // With ignoreErrors set, a missing or uncopyable resource is skipped silently, as for
            // the runtime DLLs and dylibs flagged true above.
            if (!ignoreErrors) {
                Logger.error(e, "Couldn't unpack bundled third-party resource: " + resourceName);
            }
        }
    }

    private File thirdPartyFile(String versionPath, String resourceName) {
        // Builds <dot dir>/third-party/<connection info>/<versionPath>/<resourceName>; for
        // example, V42 puts mongodump at .../third-party/<connection info>/4.2.x/mongodump.
        return Paths.get(AppPaths.getDotDirectory().toAbsolutePath().toString(), "third-party", AppLicense.getConnectionInfo().toString(), versionPath, resourceName).toFile();
    }

    @Override
    public String getExecutablePath() {
        // Windows adds the .exe suffix, so with V42 on Windows the path ends in
        // 4.2.x/mongodump.exe. bundledResource uses the same name and version folder for the
        // classpath resource.
        String executable = executableName + (Platform.isWindows() ? ".exe" : "");
        String versionPath = getVersion().getUserString();
        return thirdPartyFile(versionPath, executable).toString();
    }

    @Override
    public String resolveExecutable() throws ExecutableException {
        try {
            String path = getExecutablePath();
            URL resource = bundledResource();

            // See if an executable exists at the target path.
            File target = new File(path);
            if (target.exists()) {
                // Starts empty so that, if the file cannot be read, the digest comparison below
                // fails and the copy is replaced.
                byte[] targetDigest = new byte[0];
                try {
                    // Digest of the target's content, cached by path and
                    // last modified time.
                    targetDigest = cachedMd5(path + "$" + target.lastModified(), () -> {
                        try {
                            return IOUtils.toByteArray(target.toURI());
                        } catch (IOException ioe) {
                            throw new RuntimeIoException(ioe);
                        }
                    });
                } catch (Exception ioe) {
                    Logger.error(ioe, "Could not determine signature of file at '" + path + "'.");
                }

                // Unlikely, but an exception could occur here
                byte[] packedDigest;
                try {
                    // Resource bytes are read only on the first call per URL; later resolutions
                    // reuse the cached digest.
                    packedDigest = cachedMd5(resource.toString(), () -> {
                        try {
                            return IOUtils.toByteArray(resource);
                        } catch (IOException ioe) {
                            throw new RuntimeIoException(ioe);
                        }
                    });
                } catch (Exception ioe) {
                    Logger.error(ioe, "Could not determine signature of resource at '" + resource.toString() + "'.");
                    throw new ExecutableException(source, path, "Bundled executable could not be unpacked.");
                }

                // The packed and target digests don't match - the unpacked file differs from the bundled resource
                if (!Arrays.equals(packedDigest, targetDigest)) {
                    Logger.warn("Bundled file at '" + target + "' was modified and will be restored.");
                    try {
                        // Deleting the file sends control into the following !target.exists()
                        // branch, which extracts it again.
                        FileUtils.forceDelete(target);
                    } catch (Exception ioe) {
                        // We didn't delete the old file, cannot continue
                        Logger.error(ioe, "Could not delete out of date bundled file at '" + target + "'.");
                        throw new ExecutableException(source, path, "Bundled executable could not be unpacked.");
                    }
                }
            }

            // If the target doesn't exist yet we need to extract it
            if (!target.exists()) {
                Logger.info("Bundled executable was not yet unpacked. (expected at '" + path + "')");
                clearDigest(path);

                // first of all, try deleting all the old files
                try {
                    // A missing version folder means this version was never unpacked for this
                    // connection. In that case the connection folder, the target's grandparent, is
                    // removed first, which clears files left there by other versions; an existing
                    // version folder leaves everything in place.
                    if (!target.getParentFile().exists()) {
                        FileUtils.deleteQuietly(target.getParentFile().getParentFile());
                    }
                } catch (Exception e) {
                    Logger.error(e, "Previous bundled executables could not be deleted. (target was '" + path + "')");
                }

                try {
                    FileUtils.forceMkdir(target.getParentFile());
                    FileUtils.copyURLToFile(resource, target);
                    String resourcePath = resourceDirectory();
                    String versionPath = getVersion().getUserString();
                    // Runs only right after a fresh copy of the executable, so an executable that
                    // is already unpacked never triggers extraction of the license and library
                    // files.
                    unpackResourceFiles(resourcePath, versionPath);
                } catch (Exception e) {
                    Logger.error(e, "Bundled executable could not be unpacked. (target was '" + path + "')");
                    throw new ExecutableException(source, path, "Bundled executable could not be unpacked.");
                }
            }

            try {
                // Make sure we can read the bundled executable
                IOUtils.toByteArray(target.toURI());
            } catch (Exception ioe) {
                Logger.error(ioe, "Bundled executable could not be read. (location: '" + path + "')");
                throw new ExecutableException(source, path, "Bundled executable could not be unpacked.");
            }

            try {
                // Make sure the bundled executable is executable
                if (!target.canExecute()) {
                    target.setExecutable(true);
                }
            } catch (Exception e) {
                Logger.error(e, "Bundled executable could not be marked as executable. (location: '" + path + "')");
                throw new ExecutableException(source, path, "Bundled executable could not be unpacked.");
            }

            Logger.debug("Path is '" + path + "'.");
            return path;
        } catch (Exception e) {
            // Every exception from the steps above, including the ExecutableExceptions thrown
            // there, lands here. It is rethrown with a null path, which ExecutableException stores
            // as an empty string.
            Logger.warn(e, "Unexpected error while trying to locate and unpack the bundled resource.");
            throw new ExecutableException(source, null, "Bundled executable could not be unpacked.");
        }
    }

    private URL bundledResource() {
        String executable = executableName + (Platform.isWindows() ? ".exe" : "");
        String versionPath = getVersion().getUserString();
        // Resolves names such as t3/bundled/linux/4.2.x/mongodump, the same version folder and
        // file name that getExecutablePath uses on disk.
        return Resources.getResource(resourceDirectory() + "/" + versionPath + "/" + executable);
    }

    private String resourceDirectory() {
        String platform = null;
        if (Platform.isWindows()) {
            platform = "win";
        }
        else if (Platform.isMac()) {
            platform = "mac";
        }
        else if (Platform.isLinux()) {
            platform = "linux";
        }
        return "t3/bundled/" + platform;
    }

    @Override
    public String getDisplayName() {
        // Dots become underscores, so V42's version string "version 4.2" yields "Bundled version
        // 4_2".
        return "Bundled " + Strings.nullToEmpty(getVersionString()).replace(".", "_");
    }

}
