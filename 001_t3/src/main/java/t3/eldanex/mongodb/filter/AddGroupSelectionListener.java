package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Add AND/OR group" link of the empty row: adds a nested group, joined by AND until the user
 * picks another operator.
 */
class AddGroupSelectionListener extends SelectionAdapter
{
  final EmptyGroupPane owner;

  AddGroupSelectionListener(EmptyGroupPane owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Each selection calls addSubgroup once, always with AND.
    owner.group.addSubgroup(GlueType.AND);
  }
}
