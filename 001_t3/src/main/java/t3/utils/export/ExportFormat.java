/*
 * Export targets, each with the label shown to users and two flags that mark JSON and mongodump
 * formats.
 */
package t3.utils.export;

public enum ExportFormat {
    JSON_MONGO_SHELL_SINGLELINE("JSON (single line)", true, false),
    JSON_MONGO_SHELL("JSON: Mongo Shell Format", true, false),
    JSON_MONGOEXPORT("JSON: Mongoexport Format", true, false),
    JSON_MONGOEXPORT_STRICT("JSON (strict mongoexport)", true, false),
    JSON_SIMPLE_MULTILINE("JSON: Simple Format", true, false),
    SQL("SQL", false, false),
    CSV("CSV", false, false),
    BSON_FOLDER("mongodump folder", false, true),
    BSON_ARCHIVE("mongodump archive", false, true),
    COLLECTION("collection", false, false),
    SQL_LIVE_TABLE("SQL table", false, false);

    public final String userFriendlyString;
    public final boolean isBson;
    public final boolean isJson;

    /**
     * The flags come in as isJson then isBson, the reverse of the field order, so
     * JSON_MONGO_SHELL's (true, false) marks it as JSON.
     */
    ExportFormat(String userFriendlyString, boolean isJson, boolean isBson) {
        this.userFriendlyString = userFriendlyString;
        this.isBson = isBson;
        this.isJson = isJson;
    }

    /**
     * toString returns the label, so lists show it, while name() still gives the constant.
     */
    @Override
    public String toString() {
        return this.userFriendlyString;
    }
}
