/*
 * State object for the masking units panel, reporting the fixed type "DataMaskingTab" and keeping
 * the panel it came from.
 */
package t3.eldanex.fieldtree;

import t3.utils.state.DefaultState;

class DataMaskingTabItem extends DefaultState {

    final MaskingUnitsPanel panel;

    DataMaskingTabItem(MaskingUnitsPanel panel) {
        this.panel = panel;
    }

    @Override
    public String getType() {
        return "DataMaskingTab";
    }
}
