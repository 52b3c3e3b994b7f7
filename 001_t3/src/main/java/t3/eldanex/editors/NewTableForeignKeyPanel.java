/*
 * Adds a foreign key name field to the table mapping editor it extends, for mappings whose link
 * key lives on the new child table. onModelLoaded copies the name into the field and onModelSaved
 * copies it back. Every edit in the field calls the inherited saveFields.
 */
package t3.eldanex.editors;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.sqlexport.mongomappings.ChildForeignKeyMapping;
import t3.utils.sqlexport.mongomappings.CollectionMapping;

class NewTableForeignKeyPanel extends TableMappingEditor {
    private Text foreignKeyName;

    public NewTableForeignKeyPanel(Composite parent) {
        super(parent, "Store data in a new SQL table and create a link using a foreign key on the new table.");

        Label label = (Label) layoutLabel(new Label(this, SWT.WRAP));
        label.setText("Foreign key name: ");

        this.foreignKeyName = (Text) layoutInput(new Text(this, SWT.BORDER));
        this.foreignKeyName.addModifyListener(e -> saveFields());
    }

    @Override
    protected void onModelLoaded(CollectionMapping model) {
        // Models that are not a ChildForeignKeyMapping show an empty field.
        String newForeignKeyName = "";

        if (model instanceof ChildForeignKeyMapping) {
            ChildForeignKeyMapping foreignKeyMapping = (ChildForeignKeyMapping) model;
            newForeignKeyName = foreignKeyMapping.getForeignKeyName();
        }

        foreignKeyName.setText(newForeignKeyName);
    }

    @Override
    protected void onModelSaved(CollectionMapping model) {
        String newName = foreignKeyName.getText();

        if (model instanceof ChildForeignKeyMapping) {
            ChildForeignKeyMapping foreignKeyMapping = (ChildForeignKeyMapping) model;
            // Writes only for ChildForeignKeyMapping models and only when the text differs from
            // the stored name. The text is stored as typed, without trimming.
            if (!Objects.equals(foreignKeyMapping.getForeignKeyName(), newName)) {
                foreignKeyMapping.setForeignKeyName(newName);
            }
        }
    }
}
