/*
 * Base for import units that turn themselves into a map and can be rebuilt from one. create picks
 * the concrete unit from a type string and hands the map to that unit's fromMap, and copy runs a
 * unit through toMap and create to get a new instance.
 */
package app.task;

import java.util.Map;

import t3.utils.export.importunit.BsonImportUnit;
import t3.utils.export.importunit.CollectionImportUnit;
import t3.utils.export.importunit.CsvImportUnit;
import t3.utils.export.importunit.DcsUnit;
import t3.utils.export.importunit.ExportContext;
import t3.utils.export.importunit.JsonImportUnit;

public abstract class ImportUnit {
    public abstract Map toMap();

    public abstract String describe();

    public static ImportUnit create(String hintType, Map map) {
        ImportUnit unit;
        // An explicit hint wins over the map's own type entry; with neither, creation fails with a
        // message-less exception.
        String type = hintType != null ? hintType : (String) map.get("type");
        if (type == null) {
            throw new IllegalStateException();
        }
        if (type.equals("BSONImportUnit")) {
            unit = BsonImportUnit.fromMap(map);
        } else if (type.equals("CSVImportUnit")) {
            unit = CsvImportUnit.fromMap(map);
        } else if (type.equals("CollectionImportUnit")) {
            unit = CollectionImportUnit.fromMap(map);
        } else if (type.equals("DCSUnit")) {
            unit = DcsUnit.fromMap(map);
        } else if (type.equals("JSONImportUnit")) {
            unit = JsonImportUnit.fromMap(map);
        } else if (type.equals("SqlImportUnit")) {
            unit = ExportContext.fromMap(map);
        } else {
            // Any unrecognized type string becomes the exception message.
            throw new IllegalStateException(type);
        }
        return unit;
    }

    public ImportUnit copy() {
        // No hint is passed, so the copy depends on toMap writing a type entry.
        return create(null, toMap());
    }
}
