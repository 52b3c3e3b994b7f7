/*
 * Source location and mapping of a unit for one undo step.
 */
package t3.eldanex.fieldtree.action;

import t3.eldanex.masking.dialog.NodeRef;
import t3.eldanex.fieldtree.ColumnInput;

class SourceSnapshot {
    NodeRef collection;
    ColumnInput state;
}
