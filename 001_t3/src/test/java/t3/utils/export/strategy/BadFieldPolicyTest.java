/*
 * Exercises what happens when a source value cannot become its target field. BadFieldPolicy.NULL
 * emits a null-valued field, and ABORT throws ExportConfigException. RowProcessor.SKIP emits
 * nothing, and RowProcessor.NULL emits a NULL-typed field. Each strategy hands its result to a
 * DocumentField consumer, here a list's add.
 */
package t3.utils.export.strategy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.export.errors.ExportConfigException;
import t3.veltavio.settings.ExtendedFieldInfo;

class BadFieldPolicyTest {

    /**
     * A minimal field description: label "AGE", document name "age", integer type.
     */
    private static final ExtendedFieldInfo AGE = new ExtendedFieldInfo() {
        public String getLabel() { return "AGE"; }
        public FieldType getFieldType() { return FieldType.NUMBER_INT; }
        public String getFieldName() { return "age"; }
    };

    @Test
    void nullPolicyAddsNullFieldAndAbortFails() throws Exception {
        List<DocumentField> added = new ArrayList<>();
        BadFieldPolicy.NULL.handleBadField(added::add, AGE, "AGE", new NumberFormatException("x"));
        assertEquals(1, added.size());
        // The emitted field is named by getFieldName(), not by the "AGE" label passed as the third
        // argument.
        assertEquals("age", added.get(0).getName());
        assertNull(added.get(0).getValue());

        assertThrows(ExportConfigException.class,
                () -> BadFieldPolicy.ABORT.handleBadField(added::add, AGE, "AGE", new NumberFormatException("x")));
    }

    @Test
    void skipProcessorAddsNothing() {
        List<DocumentField> added = new ArrayList<>();
        RowProcessor.SKIP.process(AGE, added::add);
        assertTrue(added.isEmpty());
        RowProcessor.NULL.process(AGE, added::add);
        assertEquals(FieldType.NULL, added.get(0).getFieldType());
    }
}
