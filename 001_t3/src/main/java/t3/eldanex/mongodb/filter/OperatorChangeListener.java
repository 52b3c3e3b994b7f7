package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The operator combo of a group: the combo lists the glue types in declaration order, so the
 * selected index is the new glue.
 */
class OperatorChangeListener extends SelectionAdapter
{
  final ConditionGroup group;

  OperatorChangeListener(ConditionGroup group)
  {
    this.group = group;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    int index = group.operatorCombo.getSelectionIndex();
    // The index is -1 when nothing is selected; the glue then stays as it is.
    if (index < 0)
      return;
    // The combo must list every GlueType in declaration order for this index to match.
    group.setOperatorAndRefresh(GlueType.values()[index]);
    group.refresh();
  }
}
