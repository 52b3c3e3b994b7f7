package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Clear button of the root query group: asks the owner of the builder to clear it.
 */
class ClearButtonListener extends SelectionAdapter
{
  final ConditionGroup group;
  final Callbacks callbacks;

  ClearButtonListener(ConditionGroup group, Callbacks callbacks)
  {
    this.group = group;
    this.callbacks = callbacks;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Clearing is left to the owner; the default onClearRequested does nothing.
    callbacks.onClearRequested();
  }
}
