/*
 * Checks how the CSV export wizard moves between its steps. Each step's next looks at the model's
 * fields and the settings and returns the step that follows, or null to keep the user on the
 * current page.
 */
package t3.export.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CsvExportStepTest {

    @Test
    void wizardGoesOnOnlyWithFieldsAndATarget() {
        CsvExportModel model = new CsvExportModel(Arrays.asList("a", "b"));
        CsvExportSettings settings = new CsvExportSettings();

        // With default settings the options page leads on to field selection. Field selection then
        // gives null because no field is chosen yet.
        assertEquals(CsvExportStep.FIELD_SELECTION, CsvExportStep.CSV_OPTIONS.next(model, settings));
        assertNull(CsvExportStep.FIELD_SELECTION.next(model, settings));

        // Settings built from all of the model's fields let field selection go on, but the target
        // page still gives null until a file name is set.
        settings = new CsvExportSettings(model.allFields);
        assertEquals(CsvExportStep.TARGET, CsvExportStep.FIELD_SELECTION.next(model, settings));
        assertNull(CsvExportStep.TARGET.next(model, settings));

        settings.fileName = "out.csv";
        assertEquals(CsvExportStep.SUMMARY, CsvExportStep.TARGET.next(model, settings));
        // Summary leads to a finish step rather than to another page, and going back from it
        // returns to the target.
        assertTrue(CsvExportStep.SUMMARY.next(model, settings).isFinish());
        assertEquals(CsvExportStep.TARGET, CsvExportStep.SUMMARY.previous(model, settings));
    }
}
