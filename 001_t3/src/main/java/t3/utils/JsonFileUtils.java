package t3.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * Maps kept as JSON files.
 */
public final class JsonFileUtils {

    private JsonFileUtils() {
    }

    /** The map in the file; null when the file is missing or holds no JSON object. */
    public static Map readJsonMap(Path file) {
        if (!Files.exists(file)) {
            return null;
        }
        try {
            Object value = JsonUtils.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            // A JSON array or scalar gives null, just like a missing file.
            return value instanceof Map ? (Map) value : null;
        } catch (IOException | RuntimeException e) {
            // Unreadable or malformed files are logged and read as null, never thrown.
            Logger.error(e, "Could not read {}", file);
            return null;
        }
    }

    /** Writes the map as JSON, replacing the file; false when that failed. */
    public static boolean writeJsonMap(Path file, Map map) {
        try {
            if (file.getParent() != null) {
                // Missing parent directories are created. A bare relative name has no parent.
                Files.createDirectories(file.getParent());
            }
            Files.write(file, JsonUtils.toJson(map).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Could not write {}", file);
            return false;
        }
    }

    public static Map read(Path file) {
        return readJsonMap(file);
    }

    public static void write(Path file, Map map) {
        // The outcome is only logged; writeJsonMap tells whether the write succeeded.
        writeJsonMap(file, map);
    }
}
