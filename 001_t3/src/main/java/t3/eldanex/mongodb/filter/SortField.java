/*
 * Builds one sort row and forwards user edits to the owning SortGroup, whose callbacks supply
 * field names and receive change and run notices. The include checkbox greys out both combos and,
 * through SortGroup.updateRootState, sets the builder's sort toggle. refresh replaces the combo
 * items and the autocomplete while suppressModify is set, so putting the text back is not reported
 * as a change.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

/**
 * One row of the sort group: a field name, ascending or descending, a delete button and a checkbox
 * that includes the row in the sort.
 */
final class SortField extends Composite {
    /**
     * Added in this order, so index 0 means ascending and 1 descending; isAscending and
     * setAscending rely on it.
     */
    private static final String ASCENDING_OPTION = "ascending";
    private static final String DESCENDING_OPTION = "descending";

    private final SortGroup group;
    private final Combo fieldCombo;
    private final Combo orderCombo;
    private final Button includeButton;
    /**
     * Not final because refresh replaces it with one built from the current field names.
     */
    private FieldAutoComplete completer;
    /**
     * Set while refresh rewrites the combo, so that its own setText does not report a user change.
     */
    private boolean suppressModify;

    SortField(Composite parent, SortGroup group) {
        super(parent, SWT.NONE);
        this.group = group;

        setLayout(LayoutBuilder.create().columns(4).equalWidth(false).spacing(1, 0).extendedMargins(0, 0, 0, 0).build());
        setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

        fieldCombo = (Combo) WidgetFactory.FIELD_COMBO.create(this);
        fieldCombo.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        fieldCombo.setItems(group.getCallbacks().getFieldNames());
        // Every text change, whether typed, pasted or picked from the list, notifies the group
        // unless refresh is rewriting the text.
        fieldCombo.addModifyListener(e -> {
            if (!suppressModify)
                group.getCallbacks().onChanged();
        });
        fieldCombo.addKeyListener(new org.eclipse.swt.events.KeyAdapter() {
            @Override
            public void keyPressed(org.eclipse.swt.events.KeyEvent e) {
                if (SwtHelper.isEnterKey(e.keyCode))
                    group.getCallbacks().onRunRequested();
            }
        });
        completer = new FieldAutoComplete(fieldCombo, group.getCallbacks().getFieldNames());

        orderCombo = (Combo) WidgetFactory.READ_ONLY_COMBO.create(this);
        orderCombo.setLayoutData(LayoutDataBuilder.create().align(SWT.CENTER, SWT.CENTER).grab(false, false).build());
        orderCombo.add(ASCENDING_OPTION);
        orderCombo.add(DESCENDING_OPTION);
        orderCombo.select(0);
        orderCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                group.getCallbacks().onChanged();
            }
        });

        ToolBar deleteToolbar = new ToolBar(this, SWT.FLAT);
        deleteToolbar.setLayoutData(LayoutDataBuilder.create().align(SWT.END, SWT.CENTER).grab(false, false).build());
        deleteToolbar.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        ToolItem deleteItem = new ToolItem(deleteToolbar, SWT.PUSH);
        deleteItem.setImage(IconRegistry.getIcon(IconKey.Delete));
        deleteItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The group removes the row from its list and disposes it, so nothing in this row
                // may be used after this call.
                group.removeField(SortField.this);
            }
        });

        includeButton = new Button(this, SWT.CHECK);
        includeButton.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
        includeButton.setToolTipText("Include this sort field");
        includeButton.setSelection(true);
        includeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Order matters: the combos are greyed out first, then the group recomputes the
                // tri-state root toggle from all rows, and only then is the change announced.
                updateEnabled();
                group.updateRootState();
                group.getCallbacks().onChanged();
            }
        });
    }

    String getFieldName() {
        return fieldCombo.getText();
    }

    void setFieldName(String fieldName) {
        fieldCombo.setText(fieldName);
    }

    boolean isAscending() {
        return orderCombo.getSelectionIndex() == 0;
    }

    void setAscending(boolean ascending) {
        orderCombo.select(ascending ? 0 : 1);
    }

    boolean isIncluded() {
        return includeButton.getSelection();
    }

    void setIncluded(boolean included) {
        // Setting the checkbox from code fires no selection event, so the combos are enabled or
        // greyed out here by hand.
        includeButton.setSelection(included);
        updateEnabled();
    }

    boolean isEmpty() {
        // A name of only spaces counts as empty, so SortGroup.toQueryString skips the row even
        // when it is included.
        return fieldCombo.getText().trim().isEmpty();
    }

    private void updateEnabled() {
        fieldCombo.setEnabled(isIncluded());
        orderCombo.setEnabled(isIncluded());
    }

    /**
     * Offers the field names known now, keeping the text typed.
     */
    void refresh() {
        if (fieldCombo.isDisposed())
            return;
        suppressModify = true;
        try {
            // The typed text is saved first and put back after setItems replaces the list.
            String currentText = fieldCombo.getText();
            fieldCombo.setItems(group.getCallbacks().getFieldNames());
            fieldCombo.setText(currentText);
            // The proposals are fixed when a FieldAutoComplete is built, so the old one is
            // disabled and a new one is made with the current names.
            completer.dispose();
            completer = new FieldAutoComplete(fieldCombo, group.getCallbacks().getFieldNames());
        } finally {
            suppressModify = false;
        }
    }

    /**
     * The row as a sort entry, for example "name: -1".
     */
    String serialize() {
        // Index 0 of the order combo maps to 1 and any other selection to -1, and the name goes
        // through QueryBuilder.quoteValue before the colon.
        return QueryBuilder.quoteValue(getFieldName()) + ": " + (isAscending() ? "1" : "-1");
    }
}
