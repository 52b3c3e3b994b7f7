/*
 * Shows only the description text inherited from MappingPanelBase. Both field hooks are empty, so
 * loading or saving a mapping changes nothing here.
 */
package t3.eldanex.editors;

import org.eclipse.swt.widgets.Composite;

class ArrayIndexMappingPanel extends MappingPanelBase {

    public ArrayIndexMappingPanel(Composite parent) {
        super(parent, "Map array elements to SQL table columns and configure one mapping per element index.");
    }

    @Override
    protected void readFields() {
    }

    @Override
    protected void writeFields() {
    }
}
