/*
 * Maps GridFS file-document fields to their stored key names, which toString returns when filters
 * and sort documents are built.
 */
package t3.utils.gridfs;

public enum FileField {
    ID("_id"),
    NAME("filename"), 
    TYPE("contentType"), 
    SIZE("length"), 
    CHUNK_SIZE("chunkSize"), 
    UPLOAD_DATE("uploadDate"), 
    ALIASES("aliases"),
    MD5("md5"), 
    METADATA("metadata");

    private String fieldName;

    private FileField(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public String toString() {
        return fieldName;
    }

    /**
     * Compares exactly and case-sensitively against every constant; a null name matches none and
     * gives false.
     */
    public static boolean isPredefinedField(String name) {
        for (FileField field : FileField.values()) {
            if (field.fieldName.equals(name)) {
                return true;
            }
        }

        return false;
    }
}
