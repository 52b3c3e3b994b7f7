package t3.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The application's view of its surroundings: the user's environment and the file system.
 */
public final class AppContext {

    /** The user's environment. */
    public static final class Environment {
        /** The user's home directory, from the user.home system property. */
        public File getUserHome() {
            // Read on each call, so a later change to the property is seen.
            return new File(System.getProperty("user.home"));
        }
    }

    /** File system operations. */
    public static final class FileSystem {
        /** Creates the directory and its parents when missing, and returns it. */
        public Path ensureDirectory(Path directory) throws IOException {
            // An existing directory is not an error; an existing non-directory file at the path
            // makes it throw.
            return Files.createDirectories(directory);
        }
    }

    /**
     * One shared instance each, as neither class holds any state.
     */
    private static final Environment ENVIRONMENT = new Environment();
    private static final FileSystem FILE_SYSTEM = new FileSystem();

    private AppContext() {
    }

    public static Environment environment() {
        return ENVIRONMENT;
    }

    public static FileSystem fileSystem() {
        return FILE_SYSTEM;
    }
}
