/*
 * Tree of nested maps addressed by dot-separated paths such as "a.b.c": get walks existing maps,
 * and set creates or replaces the intermediate maps it needs. The tree is stored as UTF-8 JSON
 * through JsonUtils, and copy is a round trip through those bytes.
 */
package t3.utils;

import com.google.common.collect.Lists;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NestedMap {
    private final Map data;

    public NestedMap() {
        data = new HashMap();
    }

    public NestedMap(Map data) {
        // Keeps the given map itself, so later changes to it and to this object are visible
        // through both.
        this.data = data;
    }

    public Map getData() {
        return data;
    }

    public static NestedMap fromBytes(byte bytes[]) {
        return new NestedMap((Map) JsonUtils.parse(new String(bytes, StandardCharsets.UTF_8)));
    }

    public byte[] toBytes() {
        String json = JsonUtils.toJson(data);
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A deep copy made by a JSON round trip, so values come back in whatever form JsonUtils
     * reads.
     */
    public NestedMap copy() {
        return fromBytes(toBytes());
    }

    /**
     * With {"a":{"b":1}}, "a.b" gives 1 and "a.c" gives null, but "a.b.c" throws because 1 is not
     * a map; a missing segment such as "x" in "x.y" stops the walk and returns null.
     */
    public Object get(String path) {
        List segments = splitPath(path);
        Object value = null;
        Map source = data;
        for (int i = 0; i < segments.size(); i++) {
            String key = (String) segments.get(i);
            value = source.get(key);
            if (value == null)
                break;
            if (i < segments.size() - 1)
                if (value instanceof Map) {
                    source = (Map) value;
                } else
                    throw new IllegalArgumentException(String.format("\"%s\" contains a value and cannot be traversed", String.join(".", segments.subList(0, i + 1))));
        }

        return value;
    }

    /**
     * Intermediate values that are not maps are replaced: set("a.b.c", 2) on {"a":{"b":1}} turns b
     * into {"c":2}, and the old 1 is discarded.
     */
    public void set(String path, Object value) {
        if (value == null)
            throw new IllegalArgumentException("value must not be null");
        List segments = splitPath(path);
        Map target = data;
        for (int i = 0; i < segments.size(); i++) {
            String key = (String) segments.get(i);
            if (i == segments.size() - 1) {
                target.put(key, value);
                break;
            }
            Object container = target.get(key);
            if (container instanceof Map) {
                target = (Map) container;
            } else {
                Map container2 = new HashMap();
                target.put(key, container2);
                target = container2;
            }
        }

    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    /**
     * Each segment must consist only of letters, digits, underscores or hyphens, so "a..b" and ""
     * are rejected.
     */
    private static List splitPath(String path) {
        List segments = Lists.newArrayList(path.split("\\."));
        if (segments.isEmpty() || !segments.stream().allMatch(s -> ((String) s).matches("^[A-Za-z0-9_-]+$")))
            throw new IllegalArgumentException(String.format("invalid key: \"%s\"", path));
        else
            return segments;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Never actually throws CloneNotSupportedException, since it returns the JSON-based copy.
        return copy();
    }
}
