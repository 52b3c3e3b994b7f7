/*
 * Combo cell editor for a unit's drop mode. It offers only the modes the job's target SQL format
 * allows and shows each by its description. When a mode is chosen it stores it in the unit's
 * schema mapping, saves the mapping, and refreshes the unit table and the page.
 */
package t3.eldanex.editors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnViewer;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.mongomappings.DropMode;

class DropModeEditingSupport extends ComboCellEditingSupport {
    DropModeEditingSupport(ExportMainTab view, ColumnViewer viewer, MigrationToSqlTab page) {
        super(viewer);
        this.view = view;
        this.page = page;
    }

    final ExportMainTab view;
    final MigrationToSqlTab page;


    protected String describe(DropMode mode) {
        return mode.getDescription();
    }

    protected DropMode getMode(Object element) {
        return ((ExportUnit) element).getSchemaMapping().getDropMode();
    }

    protected void setMode(Object element, DropMode mode) {
        ExportUnit unit = (ExportUnit) element;
        unit.getSchemaMapping().setDropMode(mode);
        // The mapping is saved at once, before the table refresh and the update request.
        unit.getSchemaMapping().save();
        view.exportPage.unitViewer.refresh();
        view.exportPage.requestUpdate();
    }

    protected DropMode[] getModes(Object element) {
        // NO_DROP is offered whatever the target format is.
        List<DropMode> allowed = new ArrayList<>();
        allowed.add(DropMode.NO_DROP);
        SqlFormat targetFormat = view.exportPage.job.getTargetSqlFormat();
        // Plain DROP is offered only when the format does not cascade implicitly, so a format with
        // implicit cascade gets only NO_DROP and DROP_CASCADE.
        if(!targetFormat.isCascadeDropTableImplicitlySupported()) {
            allowed.add(DropMode.DROP);
        }
        // DROP_CASCADE appears when cascading is supported implicitly or explicitly, so a format
        // supporting neither yields only NO_DROP and DROP.
        if(targetFormat.isCascadeDropTableImplicitlySupported() || targetFormat.isCascadeDropTableExplicitlySupported()) {
            allowed.add(DropMode.DROP_CASCADE);
        }
        return allowed.toArray(new DropMode[0]);
    }

    @Override
    protected Object[] getChoices(Object element) {
        return getModes(element);
    }

    @Override
    protected void applyValue(Object element, Object value) {
        setMode(element, (DropMode) value);
    }

    @Override
    protected Object getElementValue(Object element) {
        return getMode(element);
    }

    @Override
    protected String toLabel(Object choice) {
        return describe((DropMode) choice);
    }
}
