/*
 * Menu selection handler that appends a new stage to the end of the owning menu's pipeline; it
 * needs no selected stage.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddStageListener extends SelectionAdapter
{
  final StageContextMenu owner;
  
  AddStageListener(StageContextMenu owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    this.owner.panel.pipeline.addStageAtEnd();
  }                        
}
