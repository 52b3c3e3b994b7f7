/*
 * Builds a new pop-up menu each time a header asks for one and fills it from this field's hidden,
 * marked and navigable state. Each item's listener changes the table state and rebuilds, hands
 * another model to the parent view, or asks the view to toggle or reset columns.
 */
package utils.docsview.tableview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.docsview.DocsTableViewState;
import app.utils.document.FieldType;
import t3.utils.table.ColumnListener;
import t3.utils.table.GridColumn;

/**
 * The context menu of a column header: hide or show the column, show the fields embedded in its
 * values as columns, step into its objects or arrays, and reset the columns.
 */
class ColumnMenuHandler implements ColumnListener {

    final DocsTableView view;
    final DocsTableViewState state;
    final DocsField field;
    final GridColumn column;

    ColumnMenuHandler(DocsTableView view, DocsTableViewState state, DocsField field, GridColumn column) {
        this.view = view;
        this.state = state;
        this.field = field;
        this.column = column;
    }

    @Override
    public void headerMenuRequested(GridColumn clicked, Event event) {
        // Read once when the menu opens; the embedded-fields and step-into actions use this model
        // even if the view shows another by the time an item is chosen.
        final DocsViewModel model = view.model;
        Menu menu = new Menu(view.getShell(), SWT.POP_UP);

        MenuItem visibility = new MenuItem(menu, SWT.PUSH);
        visibility.setText(state.isHidden(field) ? "Show Column" : "Hide Column");
        // Toggles the column this handler was built with rather than the clicked argument; the
        // label reflects the hidden state at opening time.
        visibility.addListener(SWT.Selection, e -> view.toggleColumnVisibility(column, field));

        MenuItem embedded = new MenuItem(menu, SWT.CHECK);
        embedded.setText("Show Embedded Fields");
        embedded.setSelection(state.isMarked(model, field));
        embedded.addListener(SWT.Selection, e -> {
            // Flips the mark, then rebuilds the model so the columns are derived again with or
            // without the embedded fields.
            state.setMarked(model, field, !state.isMarked(model, field));
            view.parentView.showModel(model.rebuildModel());
        });

        // Getting the same model instance back is treated as nothing to step into, so identity
        // comparison decides which step items appear.
        final DocsViewModel objects = model.navigate(field, FieldType.OBJECT);
        final DocsViewModel arrays = model.navigate(field, FieldType.ARRAY);
        if (objects != model || arrays != model) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
        if (objects != model) {
            MenuItem stepInto = new MenuItem(menu, SWT.PUSH);
            stepInto.setText("Step Into Objects");
            stepInto.addListener(SWT.Selection, e -> view.parentView.showModel(objects));
        }
        if (arrays != model) {
            MenuItem stepInto = new MenuItem(menu, SWT.PUSH);
            stepInto.setText("Step Into Arrays");
            stepInto.addListener(SWT.Selection, e -> view.parentView.showModel(arrays));
        }

        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem reset = new MenuItem(menu, SWT.PUSH);
        reset.setText("Reset Columns");
        reset.addListener(SWT.Selection, e -> view.resetColumns());

        menu.setLocation(event.x, event.y);
        menu.setVisible(true);
        event.doit = false;
    }
}
