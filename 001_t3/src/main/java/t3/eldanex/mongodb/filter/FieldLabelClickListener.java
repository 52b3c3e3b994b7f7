package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A double-click on the dropped-field label adds an empty rule to the group.
 */
class FieldLabelClickListener extends MouseAdapter
{
  final EmptyGroupPane owner;

  FieldLabelClickListener(EmptyGroupPane owner)
  {
    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e)
  {
    // Does the same as a double-click on the placeholder hint.
    owner.group.addEmptyRow();
  }
}
