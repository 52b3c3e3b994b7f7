package t3.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Short names that tell files apart.
 */
public final class NameUtils {

    private NameUtils() {
    }

    /**
     * A name for each file: its file name, or, where several files share a name, as many parent
     * directories in front of it (joined with "/") as it takes to tell them apart, but at most
     * maxParents.
     */
    public static Map<File, String> uniqueNames(List<File> files, int maxParents) {
        Map<File, String> names = new HashMap<>();
        // Files equal as File objects share one entry, so a repeated file never clashes with
        // itself.
        for (File f : files) {
            names.put(f, f.getName());
        }
        // Each round lengthens only the names still clashing, by one parent. E.g. /a/x/f.txt,
        // /b/y/f.txt and /c/g.txt give x/f.txt, y/f.txt and g.txt. After maxParents rounds, names
        // may still be equal.
        for (int depth = 1; depth <= maxParents; depth++) {
            List<File> clashing = new ArrayList<>();
            for (File f : files) {
                if (clashes(names, f)) {
                    clashing.add(f);
                }
            }
            if (clashing.isEmpty()) {
                break;
            }
            for (File f : clashing) {
                names.put(f, suffix(f, depth));
            }
        }
        return names;
    }

    /** Whether another file has the same name. */
    private static boolean clashes(Map<File, String> names, File f) {
        String name = names.get(f);
        return names.entrySet().stream().anyMatch(e -> !e.getKey().equals(f) && e.getValue().equals(name));
    }

    private static String suffix(File file, int parents) {
        StringBuilder sb = new StringBuilder(file.getName());
        File p = file.getParentFile();
        // Stops at the root, whose name is empty, so no leading "/" is added.
        for (int i = 0; i < parents && p != null && !p.getName().isEmpty(); i++, p = p.getParentFile()) {
            sb.insert(0, p.getName() + "/");
        }
        return sb.toString();
    }
}
