package t3.utils.export.tab;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import t3.utils.PathMatcher;
import t3.utils.Platform;
import t3.utils.export.DataSource;
import t3.utils.export.ExportFileLocation;
import t3.utils.export.formats.ExportUnit;

/**
 * A collection of helper functions for calculating necessary export-related paths
 */
public class ExportPaths {

    /**
     * Builds the path where a particular export unit stores its exported data.
     *
     * @param tempPath the default location used when the unit has no file target
     * @param unit the export unit
     * @param suggestedFileName the initial filename (the unit's file extension is appended by this method if necessary and can be omitted in the argument passed).
     * @return the path where the unit is going to store its exported data
     */
    public static String buildExportPath(String tempPath, ExportUnit unit, String suggestedFileName) {

        String path;

        // With no target, a non-archive unit gets only the temp directory plus a trailing
        // separator, e.g. "/tmp" becomes "/tmp/".
        if (unit.getTarget() == null) {
            // unit has no target. use the temp path as a default location.
            // if we're not exporting to an archive, only the temp directory is used.
            path = tempPath + File.separator + (unit.isArchive() ? unit.getSource().getExportPath(suggestedFileName).toString() + unit.getFileExtension() : "");
        }
        // target is explicitly set
        else {
            if (!unit.getTarget().isCollection()) {
                // target is a data source
                DataSource targetSource = unit.getTarget().getContainer();
                // Only a file location gives a usable file path; any other data source falls back
                // to the temp path the same way as having no target.
                if (targetSource instanceof ExportFileLocation) {
                    path = targetSource.toString();
                } else {
                    // not a file location, fall back to the temp path
                    path = tempPath + File.separator + (unit.isArchive() ? unit.getSource().getExportPath(suggestedFileName).toString() + unit.getFileExtension() : "");
                }
            }
            // target is stored in a collection
            else {
                // collection targets have no file path
                path = "";
            }

        }
        return path;
    }

    /**
     * Splits a filesystem-style path into its parts and converts each part.
     *
     * @param path a fully qualified path
     * @param partPrefix argument passed along when converting each part
     * @return pathPieces; a split-apart version of the path
     */
    public static List<String> splitPath(String path, String partPrefix) {
        // Pattern.quote makes the separator a literal, so the Windows backslash is not read as a
        // regex escape. An empty path gives one empty piece; a leading separator on Unix also
        // gives an empty first piece.
        String[] pathArr = path.split(Pattern.quote(File.separator));

        // on Windows the drive part is kept unchanged as the first piece
        List<String> pathPieces = new ArrayList<>();
        // On Windows the first piece is taken to be the drive (e.g. "C:") and is kept unconverted
        // so it stays a valid root.
        if (Platform.isWindows() && pathArr.length > 0){
            pathPieces.add(pathArr[0]);
        }

        // convert the remaining parts
        List<String> preparedPathMass = Arrays.stream(pathArr)
                .skip(Platform.isWindows() ? 1 : 0)
                .map(p -> PathMatcher.replaceReservedChars(p, partPrefix))
                .collect(Collectors.toList());

        // Order is kept: the drive first (on Windows), then the converted parts in the order they
        // appear in the path.
        pathPieces.addAll(preparedPathMass);

        return pathPieces;
    }
}
