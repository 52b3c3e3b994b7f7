package t3.eldanex.mongodb.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.TriState;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.json.JsEscaper;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.swtutil.TriStateButton;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * The sort part of the query builder: an ordered list of {@link SortField} rows, and below them a
 * line to add a row. The rows that are included and have a field name make the sort document, in
 * their order.
 */
public final class SortGroup extends Composite implements ArchiveImportPage {
    private final Callbacks callbacks;
    private final TriStateButton rootInclude;
    private final List<SortField> fields = new ArrayList<>();
    private final Composite addRow;

    /**
     * Restores the saved sort group if there is one, else builds an empty one.
     */
    public static SortGroup create(Composite parent, Callbacks callbacks, TriStateButton rootInclude) {
        // The key "rootBtnInclude" must match the one the restoring constructor reads.
        StateParams params = new StateParams("parent", parent, "callbacks", callbacks, "rootBtnInclude", rootInclude);
        SortGroup result = ArchiveImportPage.restore(SortGroup.class, params);
        // No saved state was found, so an empty group is built and initialized here.
        if (result == null) {
            result = new SortGroup(parent, callbacks, rootInclude);
            result.initialize();
        }
        return result;
    }

    private SortGroup(Composite parent, Callbacks callbacks, TriStateButton rootInclude) {
        super(parent, SWT.NONE);
        this.callbacks = callbacks;
        this.rootInclude = rootInclude;

        setLayout(LayoutBuilder.fillDefaults()
                .numColumns(1)
                .equalWidth(false)
                .extendedMargins(0, 0, 5, 0)
                .spacing(0, 5)
                .create());
        setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

        // The add line is created first, and every row is moved above it, so it always stays last.
        addRow = new Composite(this, SWT.NONE);
        addRow.setLayout(LayoutBuilder.create().columns(2).equalWidth(false).margins(5, 5).spacing(5, 5).build());
        addRow.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        addRow.setBackground(getBackground());
        Label addIcon = new Label(addRow, SWT.NONE);
        addIcon.setImage(IconRegistry.getIcon(IconKey.Add));
        addIcon.setBackground(getBackground());
        Label addText = new Label(addRow, SWT.NONE);
        addText.setText("Click to add a sort field");
        addText.setBackground(getBackground());
        MouseAdapter addListener = new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // Adds a blank ascending row for the user to fill in.
                insertField("", true);
            }
        };
        addIcon.addMouseListener(addListener);
        addText.addMouseListener(addListener);
    }

    SortGroup(SortGroupState state, StateParams params) {
        this((Composite) params.get("parent"), (Callbacks) params.get("callbacks"),
                (TriStateButton) params.get("rootBtnInclude"));
        // Rows are rebuilt in their saved order; with no saved list the group stays empty.
        Object saved = state.get("fields");
        if (saved instanceof List) {
            for (Object o : (List) saved) {
                // Each entry must be a map; anything else throws a ClassCastException.
                Map field = (Map) o;
                // Any value other than Boolean.TRUE restores the row as descending.
                SortField row = addRow((String) field.get("name"), Boolean.TRUE.equals(field.get("ascending")));
                // A row is included unless it was saved as false, so a missing flag restores as
                // included.
                row.setIncluded(!Boolean.FALSE.equals(field.get("included")));
            }
        }
        // During a restore this also reports a resize and a change to the callbacks.
        refreshAll();
    }

    /**
     * Adds a row above the add line.
     *
     * @param fieldName the field to sort on; an empty name leaves the row's field empty
     * @param ascending true for ascending, false for descending
     */
    public void insertField(String fieldName, boolean ascending) {
        // Only non-empty names are escaped with JsEscaper.FIELD_NAME; a null name throws here.
        addRow(fieldName.isEmpty() ? "" : JsEscaper.FIELD_NAME.escape(fieldName), ascending);
        refreshAll();
    }

    private SortField addRow(String fieldName, boolean ascending) {
        SortField row = new SortField(this, this);
        // A null or empty name leaves the combo text as it is.
        if (fieldName != null && !fieldName.isEmpty()) {
            row.setFieldName(fieldName);
        }
        row.setAscending(ascending);
        // Keeps the add line below all rows, with the rows in insertion order.
        row.moveAbove(addRow);
        // The list order is the sort order used by toQueryString and getState.
        fields.add(row);
        return row;
    }

    void removeField(SortField field) {
        // The row leaves the list before it is disposed, so no later loop touches a disposed row.
        fields.remove(field);
        field.dispose();
        refreshAll();
    }

    private void refreshAll() {
        fireStateChanged();
        // The layout comes before onResized, so the owner sees the new size.
        layout(true, true);
        // Recomputes the sort toggle, since the number of rows may have changed.
        updateRootState();
        callbacks.onResized();
        callbacks.onChanged();
    }

    /**
     * Removes every row.
     */
    void clear() {
        // Unlike removeField, this neither lays out nor calls the callbacks.
        for (SortField field : fields) {
            field.dispose();
        }
        fields.clear();
        fireStateChanged();
    }

    /**
     * Offers the field names known now in every row.
     */
    public void refresh() {
        for (SortField field : fields) {
            field.refresh();
        }
    }

    /**
     * Includes or excludes all rows.
     */
    public void setAllHighlighted(boolean highlighted) {
        for (SortField field : fields) {
            // Each row goes through setIncluded, so its combos follow, but the callbacks hear of
            // no change.
            field.setIncluded(highlighted);
        }
    }

    /**
     * Sets the sort toggle of the builder from the include checkboxes of the rows; with no rows
     * it stays as it is.
     */
    void updateRootState() {
        TriState state = null;
        for (SortField field : fields) {
            // Folds each row's include flag into one state, starting from null.
            state = TriState.and(state, field.isIncluded() ? TriState.TRUE : TriState.FALSE);
        }
        if (state != null) {
            rootInclude.setState(state);
        }
    }

    /**
     * The sort document, for example "{ name: 1, age: -1 }"; "{}" when no row counts.
     */
    public String toQueryString() {
        StringBuilder result = new StringBuilder();
        for (SortField field : fields) {
            // Rows with a blank name or an unchecked box are left out.
            if (field.isEmpty() || !field.isIncluded()) {
                continue;
            }
            // The first counted row opens the brace; each later one adds a comma.
            result.append(result.length() == 0 ? "{ " : ", ");
            result.append(field.serialize());
        }
        // With no counted rows the result is "{}", never an empty string.
        return result.length() == 0 ? "{}" : result.append(" }").toString();
    }

    public Callbacks getCallbacks() {
        return callbacks;
    }

    /**
     * The property name the sort group is stored under in the query builder's state.
     */
    public static String getSubordinateStateKey() {
        // Changing this key makes sort groups saved under the old key unreadable.
        return "sort";
    }

    @Override
    public State getState() {
        SortGroupState state = new SortGroupState();
        List<Map<String, Object>> saved = new ArrayList<>();
        for (SortField field : fields) {
            Map<String, Object> map = new HashMap<>();
            // The saved name is the combo text as shown, already escaped; the restore sets it back
            // without escaping it again.
            map.put("name", field.getFieldName());
            // The keys "name", "ascending" and "included" are the ones the restoring constructor
            // reads.
            map.put("ascending", field.isAscending());
            map.put("included", field.isIncluded());
            saved.add(map);
        }
        state.put("fields", saved);
        return state;
    }

    /**
     * Offers the field names known now in every row.
     */
    public void updateProposals() {
        // The same as refresh.
        refresh();
    }
}
