package t3.utils.export.ui.tab.options;

import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;

import t3.utils.export.formats.CollectionUnit;
import t3.utils.export.formats.CsvUnit;
import t3.utils.export.formats.ExportUnit;
import t3.utils.export.formats.JsonExportOptions;
import t3.utils.export.formats.MongodumpUnit;
import t3.utils.export.formats.SqlExportOptions;
import t3.utils.export.options.CsvExportOptionsPanel;
import t3.utils.export.options.ExportModePanel;
import t3.utils.export.options.ExportUnitTab;
import t3.utils.export.options.JsonExportPage;
import t3.utils.export.options.MongodumpExportPage;
import t3.utils.export.options.SqlExportOptionsPanel;

/**
 * Builds the options tab that fits an export unit's format.
 */
public final class ExportUnitPanels {

    /**
     * Not meant to be created; only the static factory is used.
     */
    private ExportUnitPanels() {
    }

    /**
     * @param outputPath the folder export files go to
     * @param onChanged runs when the unit's options change
     * @param onEdited runs when the user edits an option (marks the export dirty)
     * @param targetCheck checks a unit's new target (false refuses it)
     * @param replacement what replaces characters a file name cannot hold
     */
    public static ExportUnitTab create(Composite parent, ExportUnit unit, String outputPath, Runnable onChanged,
            Runnable onEdited, Function<ExportUnit, Boolean> targetCheck, String replacement) {
        // A null format throws NullPointerException here, before default is reached.
        switch (unit.getFormat()) {
            case JSON:
                // Each tab takes its own unit class. A unit whose format does not match its class
                // fails with ClassCastException here.
                return new JsonExportPage(parent, (JsonExportOptions) unit, outputPath, onChanged, onEdited, targetCheck, replacement);
            case CSV:
                return new CsvExportOptionsPanel(parent, (CsvUnit) unit, outputPath, onChanged, onEdited, targetCheck, replacement);
            case SQL:
                return new SqlExportOptionsPanel(parent, (SqlExportOptions) unit, outputPath, onChanged, onEdited, targetCheck, replacement);
            case MONGODUMP:
                return new MongodumpExportPage(parent, (MongodumpUnit) unit, outputPath, onChanged, onEdited, targetCheck, replacement);
            case COLLECTION:
                return new ExportModePanel(parent, (CollectionUnit) unit, outputPath, onChanged, onEdited, targetCheck, replacement);
            default:
                // A format without a case here fails at once rather than giving the caller no tab.
                throw new IllegalArgumentException("Unsupported export format: " + unit.getFormat());
        }
    }
}
