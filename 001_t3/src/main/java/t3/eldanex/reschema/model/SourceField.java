package t3.eldanex.reschema.model;

import java.util.List;
import java.util.Map;

import app.utils.document.FieldType;
import t3.eldanex.app.reschema.transform.FieldTransformation;
import t3.eldanex.app.reschema.transform.Transformation;
import t3.eldanex.reschema.CollectionRef;

/**
 * Target field whose value is taken from a source field (sourcePath), optionally converted to a
 * new type; the value is used when there is no source or the conversion fails. An extracted field
 * reads from the element of an unwound array instead of the source document.
 */
public class SourceField extends FieldNode {

    private String sourcePath;
    private String originalSource;
    /**
     * Never null: the constructor and setType turn null into UNKNOWN, and toMap calls
     * newType.name().
     */
    private FieldType newType = FieldType.UNKNOWN;
    private Object value;
    private boolean extracted;

    public SourceField(String name) {
        this(name, FieldType.UNKNOWN, "");
    }

    public SourceField(String name, FieldType type, String sourcePath) {
        super(name);
        this.newType = type == null ? FieldType.UNKNOWN : type;
        // A null path is kept as "", here and in setSourcePath, so getSourcePath does not return
        // null.
        this.sourcePath = sourcePath == null ? "" : sourcePath;
        // Starts equal to the source path; setSourcePath leaves it alone, so it keeps the path the
        // field was created with.
        this.originalSource = this.sourcePath;
    }

    @Override
    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath == null ? "" : sourcePath;
    }

    public String getOriginalSource() {
        return originalSource;
    }

    public void setOriginalSource(String originalSource) {
        this.originalSource = originalSource;
    }

    /**
     * The type the value is converted to; UNKNOWN keeps the source type.
     */
    public FieldType getNewType() {
        return newType;
    }

    public void setType(FieldType type) {
        this.newType = type == null ? FieldType.UNKNOWN : type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isExtracted() {
        return extracted;
    }

    public void setExtracted(boolean extracted) {
        this.extracted = extracted;
    }

    /**
     * Extracted fields mirror the unwound element and are not edited.
     */
    public boolean isReadOnly() {
        return extracted;
    }

    @Override
    void collectTransformations(CollectionRef ref, List<Transformation> list) {
        // The step also gets whether the field has children and is an array; it precedes the
        // children's steps.
        list.add(new FieldTransformation(ref, getPath(), sourcePath, newType, value, hasChildren(), isArray(), extracted));
        super.collectTransformations(ref, list);
    }

    @Override
    public FieldNode copy() {
        // The constructor sets originalSource to sourcePath, so the saved originalSource is copied
        // afterwards.
        SourceField copy = new SourceField(getName(), newType, sourcePath);
        copy.originalSource = originalSource;
        copy.value = value;
        copy.extracted = extracted;
        return copyChildrenInto(copy);
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("sourcePath", sourcePath);
        map.put("originalSource", originalSource);
        map.put("newType", newType.name());
        map.put("value", value);
        map.put("extracted", extracted);
        return map;
    }

    static SourceField read(Map map) {
        String type = (String) map.get("newType");
        // A missing type reads as UNKNOWN; an unknown name makes valueOf throw
        // IllegalArgumentException.
        SourceField field = new SourceField((String) map.get("name"), type == null ? FieldType.UNKNOWN : FieldType.valueOf(type),
                (String) map.get("sourcePath"));
        // Unlike sourcePath, a missing originalSource stays null.
        field.originalSource = (String) map.get("originalSource");
        field.value = map.get("value");
        Object ex = map.get("extracted");
        // A missing or non-Boolean flag reads as false.
        field.extracted = ex instanceof Boolean && (Boolean) ex;
        return field;
    }
}
