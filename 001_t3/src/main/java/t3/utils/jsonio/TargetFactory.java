package t3.utils.jsonio;

import java.nio.file.Path;

import t3.utils.export.DataSource;
import t3.utils.export.ExportFileLocation;
import t3.utils.export.sink.target.Target;

/**
 * Opens the places an export writes to.
 */
public interface TargetFactory {

    /**
     * The writable target for a file or the clipboard.
     */
    Target createTarget(DataSource targetContainer);

    /**
     * The file system path of a file location.
     */
    Path resolvePath(ExportFileLocation location);
}
