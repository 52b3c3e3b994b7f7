/*
 * Lists the export formats the wizard offers. Each constant carries a short title and a
 * one-sentence description, fixed when it is declared and read back through the two getters.
 */
package t3.utils.export.wizard2;

/**
 * Export formats offered by the export wizard, each with a title and a longer description.
 */
public enum ExportType {
    /**
     * The declaration order here is the order values() returns, so any list built from values()
     * shows JSON first and COLLECTION last.
     */
    JSON("JSON", "Export to a JSON file, or to the clipboard, in mongo shell or mongoexport format."),
    MONGODUMP("BSON - mongodump archive", "Export databases and collections as a mongodump archive or folder using the 'mongodump' executable."),
    CSV("CSV", "Export documents as comma separated values, to a file or to the clipboard."),
    SQL("SQL", "Export documents as SQL insert statements, to a file or to the clipboard."),
    COLLECTION("Another collection", "Copy documents into another collection, on the same or another server.");

    private final String descriptionTitle;
    private final String descriptionExtra;

    ExportType(String descriptionTitle, String descriptionExtra) {
        this.descriptionTitle = descriptionTitle;
        this.descriptionExtra = descriptionExtra;
    }

    public String getDescriptionTitle() {
        return descriptionTitle;
    }

    public String getDescriptionExtra() {
        return descriptionExtra;
    }
}
