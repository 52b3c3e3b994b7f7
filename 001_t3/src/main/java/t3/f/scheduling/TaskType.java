/*
 * Lists the kinds of task, each with a type key, a display description and an optional licensed
 * feature. fromType maps a key back to its constant through a map filled once in the static block,
 * giving null for an unknown key. canBeUsedWithCurrentLicense passes types with no feature; others
 * are checked with hasFeature when z is true, or with requireFeature on the current app window's
 * shell when false.
 */
package t3.f.scheduling;

import java.util.HashMap;
import java.util.Map;

import t3.utils.AppLicense;
import t3.utils.Feature;
import t3.eldanex.actions.AppWindow;

public enum TaskType {
    COLLECTION_IMPORT("collectionImport", "Collection Import", null),
    CSV_IMPORT("csvImport", "CSV Import", null),
    DCS("dcs", "Data Compare & Sync", Feature.COMPARE_AND_SYNC),
    JSON_IMPORT("jsonImport", "JSON Import", null),
    SQL_IMPORT("sqlImport", "SQL Import", Feature.SQL_IMPORT),
    MIGRATION_FROM_SQL("migrationFromSql", "SQL → MongoDB Migration", Feature.SQL_MIGRATION),
    MIGRATION_TO_SQL("migrationToSql", "MongoDB → SQL Migration", Feature.SQL_MIGRATION),
    BSON_FOLDER_IMPORT("bsonFolderImport", "BSON Import - mongodump folder", null),
    BSON_ARCHIVE_IMPORT("bsonArchiveImport", "BSON Import - mongodump archive", null),
    FAILED_TO_LOAD("failedToLoad", "Failed to load", null),
    EXPORT("export", "Export", null),
    RESCHEMA("reschema", "Reschema", Feature.RESCHEMA),
    DATA_MASKING("dataMasking", "Data Masking", Feature.DATA_MASKING);

    /**
     * Keyed by the type string, e.g. "csvImport" maps to CSV_IMPORT, not by the constant name.
     */
    static final Map taskTypeMap;
    private final String type;
    private final String description;
    private final Feature appFeature;

    TaskType(String str, String str2, Feature feature) {
        this.type = str;
        this.description = str2;
        this.appFeature = feature;
    }

    public static TaskType fromType(String str) {
        return (TaskType) taskTypeMap.get(str);
    }

    public String getType() {
        return this.type;
    }

    public String getDescription() {
        return this.description;
    }

    public boolean canBeUsedWithCurrentLicense(boolean z) {
        if (this.appFeature == null) {
            return true;
        }
        return z ? AppLicense.hasFeature(this.appFeature) : AppLicense.requireFeature(AppWindow.current().getShell(), this.appFeature);
    }

    static {
        // The static block runs after all constants exist, so values() returns every one; a
        // repeated key would keep the later constant.
        taskTypeMap = new HashMap();
        for (TaskType taskType : values()) {
            taskTypeMap.put(taskType.type, taskType);
        }
    }
}
