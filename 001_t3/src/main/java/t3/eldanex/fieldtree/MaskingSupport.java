/*
 * Groups masking helpers: type sets, lookup of MaskingMethod constants by supported ColumnType or
 * by description, and the ActionLog messages written while documents are masked. Both lookups scan
 * every enum constant on each call. The log helpers tag each message with the document's _id
 * value.
 */
package t3.eldanex.fieldtree;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import app.task.DataMaskingUi;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.ColumnType;
import t3.utils.sqlexport.model.ColumnTypes;

public class MaskingSupport {
    /**
     * These type groups are package-visible. otherTypes is filled from
     * DataMaskingUi.getExportFieldKinds() when the class is initialised.
     */
    static final Set stringTypes =
            new HashSet(
                    Collections.singletonList(ColumnTypes.STRING));

    static final Set numericTypes =
            new HashSet(
                    Arrays.asList(
                            ColumnTypes.DOUBLE, ColumnTypes.DECIMAL,
                            ColumnTypes.INT, ColumnTypes.LONG));
    static final Set otherTypes =
            new HashSet(DataMaskingUi.getExportFieldKinds());
    static final Set dateTypes =
            new HashSet(Collections.singletonList(ColumnTypes.DATE));

    private MaskingSupport() {
    }

    /**
     * Returns each method whose supported types contain type, in enum declaration order, as an
     * unmodifiable list; an unsupported type gives an empty list.
     */
    public static List<MaskingMethod> methodsFor(ColumnType type) {
        return EnumSet.allOf(MaskingMethod.class).stream()
                .filter(m -> m.getSupportedTypes().contains(type))
                .collect(Collectors.toUnmodifiableList());
    }

    /**
     * Returns the first constant whose description equals the text exactly, or an empty Optional.
     */
    public static Optional findMethod(String description) {
        return EnumSet.allOf(MaskingMethod.class).stream()
                .filter(m -> m.getDescription().equals(description))
                .findFirst();
    }

    static void logUnsupported(
            MaskingMethod maskingMethod, RootDocument document, DocumentField field) {
        // A null _id value is written as the text null.
        Object id = document.getField("_id").getValue();
        ActionLog.addWarning(
                LogMessage.withDocumentId(
                        "Masking method: \""
                                + maskingMethod.getDescription()
                                + "\" not supported for field \""
                                + field.getName()
                                + "\" of type \""
                                + field.getFieldType().getDescription()
                                + "\". Field value was not masked.",
                        id == null ? "null" : id.toString()));
    }

    /**
     * Logs an info message when the field was left as it was, meaning both values are null or a
     * non-null previous value equals the new one, and only if logUnmodifiedValues is set. A null
     * previous value with a non-null new value counts as a change and logs nothing.
     */
    static void logIfUnchanged(
            RootDocument document,
            DocumentField field,
            Object previousValue,
            Object newValue,
            boolean logUnmodifiedValues) {
        if (previousValue == null && newValue == null) {
            if (logUnmodifiedValues) {
                logUnmodified(document, field);
            }
        } else {
            if (previousValue == null) {
                return;
            }

            if (previousValue.equals(newValue) && logUnmodifiedValues) {
                logUnmodified(document, field);
            }
        }
    }

    static void logUnmodified(
            RootDocument document, DocumentField field) {
        Object id = document.getField("_id").getValue();
        ActionLog.addInfo(
                LogMessage.withDocumentId(
                        "Original value of field '" + field.getName() + "' has not been modified.",
                        id == null ? "null" : id.toString()));
    }
}
