/*
 * Checks that a CsvImportUnit saved with toMap and rebuilt with fromMap keeps its file source and
 * its target's connection UUID and collection. It must also keep its non-default CSV options.
 */
package t3.utils.export.importunit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import t3.utils.export.ExportFileLocation;
import t3.utils.export.InsertionMode;
import t3.utils.export.formatoptions.CsvOptions;

class CsvImportUnitTest {

    @Test
    void savedImportUnitRestoresSourceTargetAndOptions() {
        // A random UUID means a match can only come from the saved value.
        UUID connection = UUID.randomUUID();
        CsvOptions options = new CsvOptions();
        // Non-default values are used so that a restored unit falling back to its defaults would
        // fail the test.
        options.delimiter = ';';
        options.skipLines = 2;
        CsvImportUnit unit = new CsvImportUnit(new ImportTarget(connection, "shop", "orders", InsertionMode.SKIP),
                ExportFileLocation.fromPath(Path.of("/tmp/in.csv")), options);

        CsvImportUnit restored = CsvImportUnit.fromMap(unit.toMap());
        // The source comes back as an ExportFileLocation, so its path can be read after the cast.
        assertEquals(Path.of("/tmp/in.csv"), ((ExportFileLocation) restored.getSource()).getPath());
        assertEquals(connection, restored.getTarget().getConnectionUuid());
        assertEquals("orders", restored.getTarget().getTargetCollection());
        assertEquals(';', restored.getCsvOptions().delimiter);
        assertEquals(2, restored.getCsvOptions().skipLines);
    }
}
