/*
 * Adds a foreign key name field to the table mapping editor it extends, for mappings whose link
 * key sits on the parent table. onModelLoaded fills the field from the model and onModelSaved
 * writes it back. Every edit in the field calls the inherited saveFields.
 */
package t3.eldanex.editors;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.mongomappings.ParentForeignKeyMapping;

class ParentTableForeignKeyPanel extends TableMappingEditor {
    private Text foreignKeyName;

    public ParentTableForeignKeyPanel(Composite parent) {
        super(parent, "Store data in a new SQL table and create a link using a foreign key on the parent table.");

        Label label = (Label) layoutLabel(new Label(this, SWT.WRAP));
        label.setText("Foreign key name: ");

        this.foreignKeyName = (Text) layoutInput(new Text(this, SWT.BORDER));
        this.foreignKeyName.addModifyListener(e -> saveFields());
    }

    @Override
    protected void onModelLoaded(CollectionMapping model) {
        // Models that are not a ParentForeignKeyMapping show an empty field.
        String newForeignKeyName = "";

        if (model instanceof ParentForeignKeyMapping) {
            ParentForeignKeyMapping foreignKeyMapping = (ParentForeignKeyMapping) model;
            newForeignKeyName = foreignKeyMapping.getForeignKeyName();
        }

        foreignKeyName.setText(newForeignKeyName);
    }

    @Override
    protected void onModelSaved(CollectionMapping model) {
        String newName = foreignKeyName.getText();

        if (model instanceof ParentForeignKeyMapping) {
            ParentForeignKeyMapping foreignKeyMapping = (ParentForeignKeyMapping) model;
            // Writes only for ParentForeignKeyMapping models and only when the text differs from
            // the stored name. The text is stored as typed, without trimming.
            if (!Objects.equals(foreignKeyMapping.getForeignKeyName(), newName)) {
                foreignKeyMapping.setForeignKeyName(newName);
            }
        }
    }
}
