package testsupport;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/** Points user.home, where the program keeps its settings, at a new temporary folder until closed. */
public final class TempHome extends ScopedResource {

    /**
     * Captured as a field initialiser, before the constructor changes the property, so close
     * restores the value from before.
     */
    private final String realHome = System.getProperty("user.home");
    private final Path home;

    public TempHome() {
        try {
            home = Files.createTempDirectory("home");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The property is process-wide, so tests running in parallel would share this home.
        System.setProperty("user.home", home.toString());
    }

    /** Restores user.home and deletes the folder. */
    @Override
    public void close() throws IOException {
        System.setProperty("user.home", realHome);
        try (Stream<Path> files = Files.walk(home)) {
            // A path sorts after its parent, so reverse order deletes children first and each
            // folder is empty when its turn comes.
            for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(file);
            }
        }
    }
}
