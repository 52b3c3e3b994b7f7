package t3.utils.widgets;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.program.Program;

/**
 * Opens files and folders with the programs the system uses for them.
 */
public final class FileOpener {

    private FileOpener() {
    }

    /** Opens the file (or folder) with its default program. */
    public static void open(Path path) throws IOException {
        // Program.launch reports failure by returning false, so it is turned into an IOException
        // here.
        if (!Program.launch(path.toAbsolutePath().toString())) {
            throw new IOException("No program could open " + path);
        }
    }

    /** An action showing the file's folder (or the folder itself) in the file manager. */
    public static Runnable reveal(Path path) {
        // The folder is fixed when the action is made; the action ignores whether launching
        // worked.
        Path folder = Files.isDirectory(path) ? path : path.toAbsolutePath().getParent();
        return () -> Program.launch(folder.toString());
    }
}
