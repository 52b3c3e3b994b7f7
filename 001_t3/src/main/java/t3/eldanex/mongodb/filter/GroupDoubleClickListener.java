package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A {@link MouseAdapter} attached to the empty condition row. The only mouse action checked for by
 * this listener is a double-click of a field. The group will change as a result.
 */
class GroupDoubleClickListener extends MouseAdapter
{
  final EmptyGroupPane owner;

  GroupDoubleClickListener(EmptyGroupPane parent)
  {
    owner = parent;
  }


  /**
   * Double-click listener for the empty query group row; adds a new row to the group.
   */
    @Override
    public void mouseDoubleClick(MouseEvent e)
    {
      // Any double-click on the field label adds a row; the click position and button are not
      // checked.
      owner.group.addEmptyRow();
    }
}
