/*
 * Supplies a ConnectionTarget, as the action, through one getter.
 */
package t3.eldanex.fieldtree;

import t3.utils.gui.picker.ConnectionTarget;

public interface ActionProvider {
  ConnectionTarget getAction();
}
