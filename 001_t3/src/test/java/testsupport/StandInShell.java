package testsupport;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import app.utils.connman.MongoConnectionInfo;
import t3.utils.executable.ExecutableFactory;

/** The stand-in mongo shell (stubs/mongo-shell, on mongosh) that the IntelliShell tests run. */
public final class StandInShell {

    /**
     * Resolved against the working directory, so the tests must run from a folder beside stubs.
     */
    public static final Path LAUNCHER = Path.of("../stubs/mongo-shell/mongo").toAbsolutePath().normalize();

    private StandInShell() {
    }

    /** Skips the calling test where the shell can't run: without node or the installed mongosh. */
    public static void assumeRunnable() throws Exception {
        // node_modules must sit beside the launcher, in stubs/mongo-shell.
        assumeTrue(Files.isDirectory(LAUNCHER.resolveSibling("node_modules/mongosh")), "needs `npm install` in stubs/mongo-shell");
        // Exit code 0 of node --version is taken as node being usable.
        assumeTrue(new ProcessBuilder("node", "--version").start().waitFor() == 0, "needs node");
    }

    /** The connection's IntelliShell runs the stand-in shell. */
    public static void setFor(MongoConnectionInfo info) {
        // Default tool paths are turned off so that the user-specified shell below is the one run.
        info.setUseDefaultToolPaths(false);
        info.setMongoShell(ExecutableFactory.userSpecified("mongo", LAUNCHER.toString()));
    }
}
