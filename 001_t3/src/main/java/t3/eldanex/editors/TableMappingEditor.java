/*
 * Base panel for mappings that put a collection into a table: it edits the table name and the
 * primary key name of a CollectionMapping and leaves extra widgets to subclasses. Every keystroke
 * in either text box calls saveFields. readFields and writeFields are final and end by calling
 * onModelLoaded or onModelSaved, which is where subclasses load and store their own fields.
 */
package t3.eldanex.editors;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.mongomappings.PrimaryKeyMapping;
import t3.utils.sqlexport.mongomappings.ReferencePrimaryKeyMapping;
import t3.utils.sqlexport.mongomappings.ValuePrimaryKeyMapping;

abstract class TableMappingEditor extends MappingPanelBase
{
    private Text tableNameField;
    private Text primaryKeyField;

    public TableMappingEditor(Composite parent, String description)
    {
        super(parent, description);

        ((Label) layoutLabel(new Label(this, SWT.WRAP))).setText("Table name: ");
        tableNameField = (Text) layoutInput(new Text(this, SWT.BORDER));
        tableNameField.addModifyListener(e -> saveFields());

        ((Label) layoutLabel(new Label(this, SWT.WRAP))).setText("Primary key name: ");
        primaryKeyField = (Text) layoutInput(new Text(this, SWT.BORDER));
        primaryKeyField.addModifyListener(e -> saveFields());
    }


    @Override
    final protected void readFields()
    {
        CollectionMapping model = (CollectionMapping) get();
        String tableName = model.getTableName();
        tableNameField.setText(StringUtils.trimToEmpty(tableName));
        PrimaryKeyMapping primaryKeyMapping = model.getPrimaryKeyMapping();
        // Only a value primary key has an editable name; any other primary key mapping is cast as
        // a reference, and the disabled box shows which field it refers to instead of a name.
        if (primaryKeyMapping instanceof ValuePrimaryKeyMapping) {
            String primaryKeyName = primaryKeyMapping.getKeyName();
            primaryKeyField.setEnabled(true);
            primaryKeyField.setText(StringUtils.trimToEmpty(primaryKeyName));
        }
        else {
            ReferencePrimaryKeyMapping mappingRef = (ReferencePrimaryKeyMapping) primaryKeyMapping;
            primaryKeyField.setEnabled(false);
            primaryKeyField.setText("(reference to field mapping '" + mappingRef.getReferencedField() + "')");
        }

        onModelLoaded(model);
    }


    @Override
    final protected void writeFields()
    {
        CollectionMapping model = (CollectionMapping) get();
        if (model != null) {
            String enteredText = tableNameField.getText();
            // The stored name is trimmed before comparing but the typed text is stored as entered:
            // a null stored name and an empty box count as equal and nothing is written, while
            // stored "orders" against typed " orders" writes " orders".
            if (!Objects.equals(StringUtils.trimToEmpty(model.getTableName()), enteredText)) {
                model.setTableName(enteredText);
            }
            PrimaryKeyMapping primaryKeyMapping = model.getPrimaryKeyMapping();
            if (primaryKeyMapping != null) {
                enteredText = primaryKeyField.getText();
                if (!Objects.equals(StringUtils.trimToEmpty(primaryKeyMapping.getKeyName()), enteredText)) {
                    primaryKeyMapping.setKeyName(enteredText);
                }
            }
            // The subclass hook runs only when a model is present.
            onModelSaved(model);
        }
    }


    /**
     * Invoked inside {@link #readFields()} just before returning from the method.
     */
    protected abstract void onModelLoaded(CollectionMapping model);


    /**
     * Invoked inside {@link #writeFields()} just before returning from the method.
     */
    protected abstract void onModelSaved(CollectionMapping model);
}
