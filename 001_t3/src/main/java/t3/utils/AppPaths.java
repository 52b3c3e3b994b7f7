/*
 * Builds paths under a ".3T" folder in the user's home, which AppContext's environment supplies,
 * and resolves names inside them. The directory getters create their directory through
 * AppContext's file system; if that fails, they log the error and return null. Each resolveIn
 * method calls its getter, passes a null straight on, and otherwise joins the name onto the
 * directory. getLegacyAppDirectory only builds a path from the edition and creates nothing.
 */
package t3.utils;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.pmw.tinylog.Logger;

import t3.core.AppContext;

public class AppPaths {

	public static Path getAppDirectory() {
		final String name = "studio-3t";
		if (name == null) {
			Logger.error("No app directory configured.");
			return null;
		}
		// Resolves to home/.3T followed by the fixed app directory name.
		Path p = Paths.get(AppContext.environment().getUserHome().getPath(),".3T", name);
		try {
			// The path that ensureDirectory returns is what callers get, not p itself.
			return AppContext.fileSystem().ensureDirectory(p);
		} catch (IOException ex) {
			Logger.error(ex, "Unable to create app directory for .");
			return null;
		}
	}

	/** Edition-specific app directory name used by older installations, like .mongochef-enterprise, etc. */

	public static Path getLegacyAppDirectory(Edition edition){
		final String name;
		// Any edition other than ENTERPRISE and PRO falls to the default name, and a null edition
		// throws NullPointerException at the switch.
		switch(edition){
			case ENTERPRISE:
				name = "mongochef-enterprise";
				break;
			case PRO:
				name = "mongochef-pro";
				break;
			default:
				name = "data-man-mongodb";
		}

		if (name == null) {
			Logger.error("No legacy app directory configured for '" + edition + "'.");
			return null;
		}
		// Unlike the other getters, this one never creates the directory, so the path may not
		// exist.
		return Paths.get(AppContext.environment().getUserHome().getPath(),".3T", name);
	}

	public static Path resolveInAppDirectory(String fileOrDirectoryName) {
		Path dir = getAppDirectory();
		if (dir == null) return null;
		// Does not check that the resolved entry exists.
		return Paths.get(dir.toString(), fileOrDirectoryName);
	}

    public static Path resolveInRoamingDirectory(String fileOrDirectoryName) {
        Path dir = getAppDirectory();
        if (dir == null) return null;

        // This roaming folder sits inside the app directory, so it differs from
        // getRoamingDirectory, which is home/.3T/roaming directly.
        Path roaming = Paths.get(dir.toString(), "roaming");

        try {
            // The result of ensureDirectory is ignored, and the path built above is used for
            // resolving.
            AppContext.fileSystem().ensureDirectory(roaming);
        } catch (IOException e) {
            Logger.error(e, "Failed to create a dir: {0}", roaming);
            return null;
        }

        return Paths.get(roaming.toString(), fileOrDirectoryName);
    }

	public static Path getDotDirectory() {
		// Uses the absolute home path, while getAppDirectory and getExportLogsDirectory use
		// getPath.
		Path p = Paths.get(AppContext.environment().getUserHome().getAbsolutePath(), ".3T");
		try {
			return AppContext.fileSystem().ensureDirectory(p);
		} catch (IOException ex) {
			Logger.error(ex, "Failed to create a dir: {0}", p);
			return null;
		}
	}

	public static Path resolveInDotDirectory(String name) {
		Path dir = getDotDirectory();
		if (dir == null) return null;
		return Paths.get(dir.toString(), name);
	}

	public static Path getRoamingDirectory() {
		// A sibling of the app directory under .3T, not the roaming folder that
		// resolveInRoamingDirectory creates inside the app directory.
		Path p = Paths.get(AppContext.environment().getUserHome().getAbsolutePath(), ".3T", "roaming");
		try {
			return AppContext.fileSystem().ensureDirectory(p);
		} catch (IOException ex) {
			Logger.error(ex, "Failed to create a dir: {0}", p);
			return null;
		}
	}

	public static Path resolveInRoamingDirectoryOf(String name) {
		Path dir = getRoamingDirectory();
		if (dir == null) return null;
		return Paths.get(dir.toString(), name);
	}

	public static Path getExportLogsDirectory() {
		final String name = "studio-3t";
		if (name == null) {
			Logger.error("No app directory configured.");
			return null;
		}
		// The export logs folder is nested in the app directory, and the call creates it along
		// with any missing parents that ensureDirectory makes.
		Path p = Paths.get(AppContext.environment().getUserHome().getPath(),".3T", name,"export_logs");
		try {
			return AppContext.fileSystem().ensureDirectory(p);
		} catch (IOException ex) {
			Logger.error(ex, "Failed to create a dir: {0}", p);
			return null;
		}
	}

	public static Path resolveInExportLogsDirectory(String fileOrDirectoryName) {
		Path dir = getExportLogsDirectory();
		if (dir == null) return null;
		return Paths.get(dir.toString(), fileOrDirectoryName);
	}

}
