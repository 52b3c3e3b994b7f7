/*
 * Shows a column name text box and a column type drop-down for a mapping that sends one field to
 * one SQL column, and keeps both in step with the model. Edits in either widget call saveFields
 * from the base panel: the text box calls it directly and the combo calls it through
 * ColumnTypeListener. readFields and writeFields act only when the current model is a
 * ColumnFieldMapping. The combo's item index equals the SqlType ordinal in both directions.
 */
package t3.eldanex.editors;

import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.veltavio.SqlFormat;
import t3.veltavio.tosql.SqlType;
import t3.utils.sqlexport.mongomappings.ColumnFieldMapping;
import t3.utils.sqlexport.mongomappings.FieldMapping;

/**
 * Editor for a basic field that maps to a single SQL column.
 */
class BasicFieldEditor extends MappingPanelBase
{
    private Text columnNameField;
    private Combo columnTypeCombo;


    public BasicFieldEditor(Composite parent)
    {
        super(parent, "Map a basic, non-structured field to a dedicated column in SQL.");

        ((Label) layoutLabel(new Label(this, SWT.WRAP))).setText("Column name:");
        columnNameField = (Text) layoutInput(new Text(this, SWT.BORDER));
        columnNameField.addModifyListener(e -> saveFields());

        ((Label) layoutLabel(new Label(this, SWT.WRAP))).setText("Column type:");
        columnTypeCombo = (Combo) layoutInput(new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY));
        columnTypeCombo.addSelectionListener(new ColumnTypeListener(this));
    }


    @Override
    protected void readFields()
    {
        FieldMapping model = (FieldMapping) get();
        if (model instanceof ColumnFieldMapping) {
            ColumnFieldMapping mapping = (ColumnFieldMapping) model;
            SqlFormat sqlFormat = mapping.getParentMapping().getMappingSet().getSettings().getSqlFormat();
            String columnName = mapping.getColumnName();
            columnNameField.setText(StringUtils.trimToEmpty(columnName));

            SqlType columnType = mapping.getColumnType();
            // Item names come from SqlType.values() in ordinal order, rendered for the SQL format
            // of the owning mapping set, so an item's index is its type's ordinal; e.g. if the
            // default type has ordinal 2, the third item gets the suffix below.
            String[] typeNames = Arrays.stream(SqlType.values())
                .map(sqlType -> sqlType.toNativeDisplayString(sqlFormat))
                .toArray(String[]::new);
            int index = mapping.getDefaultColumnType().ordinal();
            typeNames[index] = typeNames[index] + " [DEFAULT]";
            columnTypeCombo.setItems(typeNames);
            columnTypeCombo.select(columnType.ordinal());
        }
    }


    @Override
    protected void writeFields()
    {
        FieldMapping model = (FieldMapping) get();
        if (model instanceof ColumnFieldMapping) {
            ColumnFieldMapping mapping = (ColumnFieldMapping) model;

            String enteredName = StringUtils.trimToEmpty(columnNameField.getText());
            if (!Objects.equals(mapping.getColumnName(), enteredName)) {
                mapping.setColumnName(enteredName);
            }
            // This reverses the ordinal mapping used in readFields; the name and type are only set
            // on the model when they differ from what it holds.
            SqlType enteredType = SqlType.values()[columnTypeCombo.getSelectionIndex()];
            if (!Objects.equals(mapping.getColumnType(), enteredType)) {
                mapping.setColumnType(enteredType);
            }
        }
    }
}
