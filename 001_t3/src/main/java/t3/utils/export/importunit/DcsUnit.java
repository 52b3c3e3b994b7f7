/*
 * Wraps a ComparisonSet so it can be saved and loaded as a versioned map. toMap writes version
 * "1.0.1" under the upper-case "VERSION" key. fromMap picks a parser by version. The current
 * layout nests the whole set under "comparisonSet", while the "1.0.0" layout lists comparison
 * configs and the two connection ids at the top level. The connection-id getters and describe
 * delegate to the wrapped set.
 */
package t3.utils.export.importunit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.compare.model.ComparisonConfig;
import t3.compare2.ComparisonSet;
import t3.compare.gui.model.ComparisonEntry;
import app.task.ImportUnit;

public class DcsUnit extends ImportUnit {
    private static final String FORMAT_VERSION = "1.0.1";
    private ComparisonSet comparisonSet;

    public DcsUnit(ComparisonSet set) {
        this.comparisonSet = set;
    }

    public ComparisonSet getComparisonSet() {
        return comparisonSet;
    }

    public UUID getSourceConnectionId() {
        return comparisonSet.getSourceConnectionId();
    }

    public UUID getTargetConnectionId() {
        return comparisonSet.getTargetConnectionId();
    }

    @Override
    public Map toMap() {
        // LinkedHashMap keeps the keys in the order VERSION, type, comparisonSet when the map is
        // written out.
        Map<String, Object> outMap = new LinkedHashMap<>();
        outMap.put("VERSION", FORMAT_VERSION);
        outMap.put("type", "DCSUnit");
        outMap.put("comparisonSet", comparisonSet.toMap());
        return outMap;
    }

    public static DcsUnit fromMap(Map in) {
        // 1. parse version number
        String version = "1.0.1";

        // A missing or non-string VERSION leaves the default "1.0.1", so a map without a version
        // is parsed as the current layout.
        Object v = in.get("VERSION");
        if (v instanceof String) {
            version = (String) v;
        }

        if (version.equals("1.0.1")) {
            return parseCurrent(in);
        } else if (version.equals("1.0.0")) {
            return parseLegacy(in);
        }

        // if we've gotten here, something is wrong
        throw new IllegalArgumentException("Could not deserialize DCS. Unknown version number");
    }

    /**
     * Any exception while parsing is logged and replaced by an empty ComparisonSet. A damaged
     * current-format map therefore loads as an empty unit instead of failing.
     */
    private static DcsUnit parseCurrent(Map in) {
        DcsUnit result;

        try {
            ComparisonSet comparisonSet = ComparisonSet.fromMap((Map) in.get("comparisonSet"));
            result = new DcsUnit(comparisonSet);
        } catch (Exception e) {
            Logger.error(e);
            result = new DcsUnit(new ComparisonSet());
        }

        return result;
    }

    /**
     * Unlike parseCurrent, this parser does not catch errors: a missing comparisonConfigs list or
     * a malformed connection id throws to the caller.
     */
    public static DcsUnit parseLegacy(Map in) {
        ComparisonSet comparisonSet = new ComparisonSet();

        List<ComparisonEntry> entries = new ArrayList<>();

        for (Map map : (List<Map>) in.get("comparisonConfigs")) {
            ComparisonConfig config = ComparisonConfig.fromMap(map);
            // Configs that ComparisonConfig.fromMap returns as null are skipped, so the set may
            // hold fewer entries than the input list.
            if (config == null) {
                continue;
            }
            entries.add(new ComparisonEntry(config));
        }

        comparisonSet.setComparisons(entries);

        // Each connection id is set only when its key is present; otherwise the new set keeps
        // whatever value its no-argument constructor gave it.
        if (in.containsKey("sourceConnectionId")) {
            comparisonSet.setSourceConnectionId(UUID.fromString((String) in.get("sourceConnectionId")));
        }

        if (in.containsKey("targetConnectionId")) {
            comparisonSet.setTargetConnectionId(UUID.fromString((String) in.get("targetConnectionId")));
        }

        return new DcsUnit(comparisonSet);
    }

    @Override
    public String describe() {
        return comparisonSet.describe();
    }
}
