/*
 * A DataSource backed by one file path, read as text and saved to a map with its path string so it
 * can be rebuilt later. Two locations are equal when their paths are equal.
 */
package t3.utils.export;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import t3.utils.TextUtils;

public final class ExportFileLocation extends DataSource {

    private static final String TYPE_ID = "FILE";
    private final Path path;

    private ExportFileLocation(Path path) {
        this.path = path;
    }

    public Path getPath() {
        return path;
    }

    @Override
    public String getDisplayName() {
        // A path with two or more elements shows only its last one, so data/users.json shows
        // users.json; a null or shorter path goes to TextUtils.toDisplayString.
        return path == null || path.getNameCount() < 2 ? TextUtils.toDisplayString(path) : path.getName(path.getNameCount() - 1).toString();
    }

    public static ExportFileLocation fromFile(File file) {
        return new ExportFileLocation(file.toPath());
    }

    public static ExportFileLocation fromPath(Path path) {
        return new ExportFileLocation(path);
    }

    @Override
    public Reader openReader() throws IOException {
        // The caller owns the returned reader and must close it to release the file.
        return TextUtils.createReader(new FileInputStream(this.path.toFile()), false);
    }

    @Override
    public long getLength() {
        // File.length gives a byte count, and 0 for a missing file.
        return this.path.toFile().length();
    }

    static String getTypeId() {
        return TYPE_ID;
    }

    @Override
    public String getType() {
        return TYPE_ID;
    }

    @Override
    public Map toMap() {
        Map m = new HashMap();
        m.put(TYPE_ID_KEY, getTypeId());
        m.put("path", getPath().toString());
        return m;
    }

    static public ExportFileLocation createFromMap(Map m) {
        try {
            // A missing path entry or an invalid path string throws inside the try, so the caller
            // gets null instead of a location.
            Path path = Paths.get((String) m.get("path"));
            return new ExportFileLocation(path);
        } catch (Exception x) {
            return null;
        }
    }

    @Override
    public String toString() {
        return path.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExportFileLocation that = (ExportFileLocation) o;
        return Objects.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path);
    }
}
