/*
 * Supplies a ConnectionTarget, as the panel, through one getter.
 */
package t3.eldanex.fieldtree;

import t3.utils.gui.picker.ConnectionTarget;

public interface PanelProvider {
  ConnectionTarget getPanel();
}
