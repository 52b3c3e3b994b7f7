/*
 * Base label provider for the unit table columns that dims units excluded from the job by drawing
 * them in the table's own foreground color at alpha 100.
 */
package t3.eldanex.editors;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorUtils;
import t3.utils.sqlexport.ExportUnit;

/**
 * Subclasses supply the cell text; this base class decides only the foreground color.
 */
abstract class UnitColumnLabelProvider extends ColumnLabelProvider {
    UnitColumnLabelProvider(ExportMainTab view) {
        this.view = view;
    }

    final ExportMainTab view;

    @Override
    public Color getForeground(Object element) {
        if(!((ExportUnit) element).isIncludedInJob()) {
            return ColorUtils.withAlpha(view.exportPage.unitViewer.getTable().getForeground(), 100);
        } else {
            return null; // will inherit the ordinary table color
        }
    }
}
