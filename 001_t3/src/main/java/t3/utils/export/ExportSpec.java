/*
 * Describes one export run: a cursor-timeout setting, an invalid-character replacement and an
 * ordered list of export units. toMap and the map constructor round-trip it through plain maps,
 * with ExportUnit serializing each unit. The query methods summarize the units, merge their
 * required features or warn about them.
 */
package t3.utils.export;

import t3.utils.Feature;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import t3.utils.TextUtils;
import t3.utils.export.formats.ExportUnit;
import t3.utils.export.nodes.ExportSourceBase;

public class ExportSpec {
    private final boolean disableCursorTimeout;
    private final String invalidCharReplacement;
    private final List<ExportUnit> exportUnits;

    public ExportSpec(boolean disableCursorTimeout, String invalidCharReplacement, List<ExportUnit> exportUnits) {
        this.disableCursorTimeout = disableCursorTimeout;
        this.invalidCharReplacement = invalidCharReplacement;
        // List.copyOf makes an unmodifiable copy and throws on a null list or a null element.
        this.exportUnits = List.copyOf(exportUnits);
    }

    public ExportSpec(Map map) {
        List maps = (List) map.get("exportUnits");
        exportUnits = new ArrayList<>();
        for (Object o : maps) {
            exportUnits.add(ExportUnit.fromMap((Map) o));
        }
        // A missing or null disableCursorTimeout entry makes this unboxing throw
        // NullPointerException, and a missing exportUnits list already throws in the loop above.
        disableCursorTimeout = (Boolean) map.get("disableCursorTimeout");
        invalidCharReplacement = (String) map.get("invalidCharReplacement");
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("disableCursorTimeout", disableCursorTimeout);
        map.put("invalidCharReplacement", invalidCharReplacement);
        map.put("exportUnits", exportUnits.stream().map(ExportUnit::toMap).collect(Collectors.toList()));
        return map;
    }

    public boolean isDisableCursorTimeout() {
        return disableCursorTimeout;
    }

    public String getInvalidCharReplacement() {
        return invalidCharReplacement;
    }

    public List<ExportUnit> getExportUnits() {
        return exportUnits;
    }

    public String describe() {
        StringBuilder s = new StringBuilder();
        s.append("Export - " + TextUtils.pluralize(exportUnits.size(), "unit") + "\n");
        for (ExportUnit u : exportUnits) {
            s.append("\n");
            s.append(u.getLabel());
        }
        return s.toString();
    }

    public Set<Feature> getRequiredFeatures() {
        // Starting from an empty set, each unit's features are merged in with a union view, so an
        // empty unit list gives an empty set.
        return exportUnits.stream().map(ExportUnit::getRequiredFeatures).reduce(Collections.<Feature>emptySet(), (a, b) -> Sets.union(a, b));
    }

    public List<String> getWarnings() {
        List<String> w = new ArrayList<>();

        if (exportUnits.isEmpty()) {
            w.add("There are no export units");
        } else {
            // This warning appears only when every unit's source is an ExportSourceBase; with no
            // units, the first warning is given instead.
            if (exportUnits.stream().allMatch(u -> u.getSource() instanceof ExportSourceBase)) {
                w.add("All export units are stale.");
            }
        }
        return w;
    }
}
