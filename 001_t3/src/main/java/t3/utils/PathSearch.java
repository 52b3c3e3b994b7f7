package t3.utils;

import java.io.File;

/**
 * Finds executables in the directories of the PATH environment variable.
 */
public final class PathSearch {

    private PathSearch() {
    }

    /**
     * The full path of the first executable file of the name in a PATH directory (on Windows the
     * name with ".exe" is tried too); an empty string when there is none.
     */
    public static String findOnPath(String executableName) {
        String path = System.getenv("PATH");
        if (path == null) {
            return "";
        }
        // On Windows the ".exe" name is tried first, so it wins over a bare file of the same name
        // in that directory.
        String[] names = Platform.isWindows() ? new String[] { executableName + ".exe", executableName }
                : new String[] { executableName };
        for (String dir : path.split(File.pathSeparator)) {
            // An empty entry would resolve the name against the file system root, so it is
            // skipped.
            if (dir.isEmpty()) {
                continue;
            }
            for (String name : names) {
                File file = new File(dir, name);
                if (file.isFile() && file.canExecute()) {
                    return file.getAbsolutePath();
                }
            }
        }
        // Empty rather than null, as in the case with no PATH.
        return "";
    }
}
