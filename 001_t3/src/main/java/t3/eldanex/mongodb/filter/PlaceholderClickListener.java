package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A double-click on the hint text adds an empty rule to the group.
 */
class PlaceholderClickListener extends MouseAdapter
{
  final EmptyGroupPane owner;

  PlaceholderClickListener(EmptyGroupPane owner)
  {
    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e)
  {
    // Does the same as a double-click on the dropped-field label.
    owner.group.addEmptyRow();
  }
}
