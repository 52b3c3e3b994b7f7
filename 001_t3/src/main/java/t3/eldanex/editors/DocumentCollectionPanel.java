/*
 * Shows only the inherited description label. Its read and write hooks are empty, so it edits no
 * mapping fields.
 */
package t3.eldanex.editors;

import org.eclipse.swt.widgets.Composite;

class DocumentCollectionPanel extends MappingPanelBase {

    public DocumentCollectionPanel(Composite parent) {
        super(parent, "Map documents in a collection to SQL.");
    }

    @Override
    protected void readFields() {
    }

    @Override
    protected void writeFields() {
    }
}
