package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A click on the plus sign adds an empty rule to the group.
 */
class AddFieldClickListener extends MouseAdapter
{
  final EmptyGroupPane owner;

  AddFieldClickListener(EmptyGroupPane owner)
  {
    this.owner = owner;
  }

  @Override
  public void mouseDown(MouseEvent e)
  {
    owner.group.addEmptyRow();
  }
}
