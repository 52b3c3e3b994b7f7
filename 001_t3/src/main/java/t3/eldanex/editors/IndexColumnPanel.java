/*
 * Edits the index column name of an ArrayRowsMapping through a single text field under the
 * inherited description. Every keystroke triggers saveFields. The base class's updating guard
 * stops the setText call in readFields from writing straight back to the model.
 */
package t3.eldanex.editors;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.sqlexport.mongomappings.ArrayRowsMapping;
import t3.utils.sqlexport.mongomappings.FieldMapping;

class IndexColumnPanel extends MappingPanelBase {
    private Text indexColumnName;

    public IndexColumnPanel(Composite parent) {
        super(parent, "Map array elements to SQL table rows and configure one mapping per element type.");

        Label label = (Label) layoutLabel(new Label(this, SWT.WRAP));
        label.setText("Index column name:");

        this.indexColumnName = (Text) layoutInput(new Text(this, SWT.BORDER));
        indexColumnName.addModifyListener(e -> saveFields());
    }

    @Override
    protected void readFields() {
        FieldMapping model = (FieldMapping) get();

        // Mappings of any other FieldMapping type show an empty field, and trimToEmpty also turns
        // a null name into an empty string.
        String indexColumnName = "";

        if (model instanceof ArrayRowsMapping) {
            indexColumnName = ((ArrayRowsMapping) model).getIndexColumnName();
        }

        this.indexColumnName.setText(StringUtils.trimToEmpty(indexColumnName));
    }

    @Override
    protected void writeFields() {
        FieldMapping model = (FieldMapping) get();
        // Other mapping types are left untouched. The input is trimmed first, so leading or
        // trailing spaces never reach the stored name.
        if (model instanceof ArrayRowsMapping) {
            String newMapping = StringUtils.trimToEmpty(indexColumnName.getText());

            ArrayRowsMapping fieldMapping = (ArrayRowsMapping) model;
            // Skips the setter when the trimmed text already equals the stored name, so reloading
            // unchanged text does not touch the model.
            if (!Objects.equals(fieldMapping.getIndexColumnName(), newMapping)) {
                fieldMapping.setIndexColumnName(newMapping);
            }
        }
    }
}
