/*
 * Target location and mapping of a unit at one in-place undo step.
 */
package t3.eldanex.fieldtree.action;

import t3.eldanex.masking.dialog.NodeRef;
import t3.eldanex.fieldtree.ColumnInput;

class InPlaceSnapshot {
    NodeRef collection;
    ColumnInput state;
}
