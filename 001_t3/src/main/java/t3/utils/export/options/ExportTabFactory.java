/*
 * Picks the options page class for an export unit from the unit's format and builds it under the
 * given parent. Every page gets the same title, callbacks, validator and output format. The unit
 * is cast to the concrete type its page expects, so a format that does not match the unit's class
 * throws ClassCastException.
 */
package t3.utils.export.options;

import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;

import t3.utils.export.formats.CollectionUnit;
import t3.utils.export.formats.CsvUnit;
import t3.utils.export.formats.ExportUnit;
import t3.utils.export.formats.JsonExportOptions;
import t3.utils.export.formats.MongodumpUnit;
import t3.utils.export.formats.SqlExportOptions;

public class ExportTabFactory {
    public static ExportUnitTab create( Composite parent,
            ExportUnit target, String tabTitle, Runnable onChanged, Runnable onEdited,
            Function validator, String outputFormat )
    {
        // Stays null when the format matches none of the cases below, and the caller then receives
        // null.
        ExportUnitTab page = null;

        final var format = target.getFormat();
        // Switching on a null format throws NullPointerException before any page is built.
        switch ( format ) {
        case JSON:
            page = new JsonExportPage( parent, (JsonExportOptions) target, tabTitle, onChanged, onEdited,
                    validator,
                    outputFormat );
            break;
        case CSV:
            page = new CsvExportOptionsPanel( parent, (CsvUnit) target, tabTitle, onChanged, onEdited, validator,
                    outputFormat );
            break;
        case MONGODUMP:
            page = new MongodumpExportPage( parent, (MongodumpUnit) target, tabTitle, onChanged, onEdited, validator,
                    outputFormat );
            break;
        case COLLECTION:
            page = new ExportModePanel( parent, (CollectionUnit) target, tabTitle, onChanged, onEdited, validator,
                    outputFormat );
            break;
        case SQL:
            page = new SqlExportOptionsPanel( parent, (SqlExportOptions) target, tabTitle, onChanged, onEdited,
                    validator, outputFormat );
            break;
        }
        return page;
    }

}
