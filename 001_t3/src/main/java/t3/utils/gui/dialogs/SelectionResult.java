/*
 * Holds a position and a selected index as public mutable fields, both 0 until set.
 */
package t3.utils.gui.dialogs;

public class SelectionResult {

    public int position;

    public int selectedIndex;

}
