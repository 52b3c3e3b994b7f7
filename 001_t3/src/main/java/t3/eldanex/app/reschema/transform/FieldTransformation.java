package t3.eldanex.app.reschema.transform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bson.Document;

import app.utils.document.RootDocument;
import app.utils.document.FieldType;
import t3.eldanex.reschema.CollectionRef;
import t3.eldanex.ui.reschema.transform.TransformResult;
import t3.utils.bson2.BsonConverter;
import t3.utils.bson2.DocumentFactory;

/**
 * Sets one field of the target document: an object or array when the field has children (they
 * fill it), otherwise the value of the source field, converted to the new type when one is set.
 * Without a source path, or when the conversion fails, the field's own value is used.
 */
public class FieldTransformation extends Transformation {

    private final String targetPath;
    private final String sourcePath;
    private final FieldType type;
    private final Object value;
    private final boolean container;
    private final boolean array;
    private final boolean extracted;

    public FieldTransformation(CollectionRef collection, String targetPath, String sourcePath, FieldType type, Object value,
            boolean container, boolean array, boolean extracted) {
        super(collection);
        this.targetPath = targetPath;
        // An empty source path means the field has no source. Null is turned into empty so the
        // isEmpty checks below need no null test.
        this.sourcePath = sourcePath == null ? "" : sourcePath;
        // UNKNOWN means no type conversion is done.
        this.type = type == null ? FieldType.UNKNOWN : type;
        this.value = value;
        this.container = container;
        this.array = array;
        this.extracted = extracted;
    }

    @Override
    public TransformResult apply(RootDocument target, RootDocument source, Consumer<String> log) {
        Document doc = BsonConverter.toDocument(target);
        // This is read before any change, to see whether the container already exists.
        Object current = getByPath(doc, targetPath);
        if (container) {
            // An object or array mapped from a source field the source document lacks (a shorter
            // array, an absent sub-document) is left out, like a missing value; one made by
            // embedding fields (it has an empty value) is always created.
            if (value == null && !extracted && !sourcePath.isEmpty() && getByPath(BsonConverter.toDocument(source), sourcePath) == MISSING) {
                return unchanged(target);
            }
            // An existing object or array is kept with its children; any other value is replaced
            // by an empty one.
            if (!(current instanceof Map) && !(current instanceof List)) {
                setByPath(doc, targetPath, array || type == FieldType.ARRAY ? new ArrayList() : new Document());
            }
        } else {
            Object input;
            if (extracted) {
                // Extracted fields read from the element the unwind step stored on the target, not
                // from the source. With an empty source path they read the whole element.
                input = getByPath(getByPath(doc, UnwindTransformation.ELEMENT_FIELD), sourcePath);
            } else if (sourcePath.isEmpty()) {
                // A field added without a source gets its value, or the default of its type.
                input = value == null && type != FieldType.UNKNOWN ? new DocumentFactory().defaultValue(type) : value;
            } else {
                input = getByPath(BsonConverter.toDocument(source), sourcePath);
            }
            // A missing source value leaves the field out rather than writing null; a present null
            // is still written.
            if (input == MISSING) {
                return unchanged(target);
            }
            Object result = input;
            // Only values taken from a source or an element are converted; a field's own value is
            // written as it is.
            if (type != FieldType.UNKNOWN && (extracted || !sourcePath.isEmpty())) {
                // The converter answers null for a value it cannot convert.
                result = input == null ? null : new DocumentFactory().convertValue(BsonConverter.typeOf(input), input, type);
                // A null answer for the NULL type is a valid conversion, so nothing is logged for
                // it.
                if (result == null && input != null && type != FieldType.NULL) {
                    log.accept("Cannot convert value of '" + sourcePath + "' to " + type.getDescription() + " for field '"
                            + targetPath + "'; the default value is used.");
                    // Falls back to the field's own value, which may itself be null.
                    result = value;
                }
            }
            setByPath(doc, targetPath, result);
        }
        // The changes were made on the BSON copy, so the target is rebuilt from it.
        replaceContent(target, doc);
        return unchanged(target);
    }

    @Override
    public String getDescription() {
        if (container) {
            return "Create " + (array || type == FieldType.ARRAY ? "array " : "object ") + targetPath;
        }
        String from = extracted ? UnwindTransformation.ELEMENT_LABEL + (sourcePath.isEmpty() ? "" : "." + sourcePath)
                : (sourcePath.isEmpty() ? "value " + value : sourcePath);
        return "Set " + targetPath + " from " + from + (type == FieldType.UNKNOWN ? "" : " as " + type.getDescription());
    }

    @Override
    public Transformation copy() {
        return new FieldTransformation(collection, targetPath, sourcePath, type, value, container, array, extracted);
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("targetPath", targetPath);
        map.put("sourcePath", sourcePath);
        map.put("fieldType", type.name());
        map.put("value", value);
        map.put("container", container);
        map.put("array", array);
        map.put("extracted", extracted);
        return map;
    }

    static FieldTransformation read(CollectionRef ref, Map map) {
        // Absent boolean entries read as false. A missing fieldType is rejected by valueOf.
        return new FieldTransformation(ref, (String) map.get("targetPath"), (String) map.get("sourcePath"),
                FieldType.valueOf((String) map.get("fieldType")), map.get("value"), Boolean.TRUE.equals(map.get("container")),
                Boolean.TRUE.equals(map.get("array")), Boolean.TRUE.equals(map.get("extracted")));
    }
}
