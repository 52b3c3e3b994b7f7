/*
 * One selectable item of an export list, tied to a path and carrying a collection name, a file
 * name, a decoded name and an export name. The selection starts as TRUE, the export name starts as
 * the collection name, and the decoded name starts as the raw file name until setDecodedName
 * replaces it.
 */
package t3.utils.export;

import com.google.common.base.Strings;

import java.nio.file.Path;

import t3.utils.TriState;

public class ExportEntry {

    private final String collectionName;
    private final String fileName;
    protected final Path path;
    private TriState selection = TriState.TRUE;
    private String decodedName;
    private String exportName;


    public ExportEntry(String collectionName, String fileName, Path path) {
        this.collectionName = collectionName;
        this.fileName = fileName;
        this.path = path;
        this.exportName = collectionName;
        this.decodedName = fileName;
    }

    public TriState getSelection() {
        return selection;
    }

    public void setSelectedFlag(Boolean selected) {
        this.selection = TriState.fromBoolean(selected);
    }

    public void setSelection(TriState selection) {
        this.selection = selection;
    }

    public boolean hasCollectionName() {
        // An entry with a non-empty file name never counts as having a collection name, so
        // toString prefers the file name whenever one is set.
        return !Strings.isNullOrEmpty(this.getCollectionName()) && !hasFileName();
    }

    public boolean hasFileName() {
        return !Strings.isNullOrEmpty(this.getFileName());
    }

    public boolean isFolder() {
        return false;
    }

    public Path getPath() {
        return path;
    }

    public String getDecodedName() {
        return decodedName;
    }

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String exportName) {
        // A null name is stored as "".
        this.exportName = Strings.nullToEmpty(exportName);
    }

    public void setDecodedName(String decodedName) {
        this.decodedName = decodedName;
    }

    @Override
    public String toString() {
        return hasCollectionName() ? this.getCollectionName() : this.getFileName();
    }

    public boolean isPartitioned() {
        return false;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getFileName() {
        return fileName;
    }
}
