/*
 * Lets the user pick, through a read-only combo, which parent mapping's SQL table a
 * CollectionMapping is embedded in. readFields fills the combo from the model's parent candidates
 * and selects the resolved parent. A combo selection then reaches writeFields through
 * ParentComboListener and the inherited saveFields.
 */
package t3.eldanex.editors;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.mongomappings.FieldMapping;

class ParentTablePanel extends MappingPanelBase {
    private Combo parentCombo;
    /**
     * Candidate list cached by readFields. Its order matches the combo items, so a combo index
     * maps straight back to a mapping.
     */
    private List<FieldMapping> parentMappings;

    public ParentTablePanel(Composite parent) {
        super(parent, "Embed data in an SQL table provided by one of the parent mappings.");

        Label label = (Label) layoutLabel(new Label(this, SWT.WRAP));
        label.setText("Parent table: ");

        parentCombo = (Combo) layoutInput(new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY));
        this.parentCombo.addSelectionListener(new ParentComboListener(this));
    }

    @Override
    protected void readFields() {
        CollectionMapping model = (CollectionMapping) get();

        parentMappings = model.getParentCandidates();
        parentCombo.setItems(parentMappings.stream()
                .map(CollectionMapping::getLabel)
                .toArray(String[]::new));

        FieldMapping parentMapping = model.getResolvedParent();
        // If the resolved parent is not among the candidates, indexOf gives -1 and the combo is
        // left with no selection.
        parentCombo.select(parentMappings.indexOf(parentMapping));
    }

    @Override
    protected void writeFields() {
        CollectionMapping model = (CollectionMapping) get();
        int selection = parentCombo.getSelectionIndex();
        if (selection >= 0) {
            FieldMapping newMapping = parentMappings.get(selection);
            // Compares against getParent rather than the resolved parent, and writes only when
            // they differ.
            if (!Objects.equals(model.getParent(), newMapping)) {
                model.setParent(newMapping);
            }
        }
    }
}
