/*
 * Menu selection handler that moves the captured stage up through the pipeline's moveStageUp,
 * passing false as its second argument.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveStageUpListener extends SelectionAdapter
{        
  final Stage stage;
  final StageContextMenu owner;
  
  MoveStageUpListener(StageContextMenu owner, Stage stage)
  {
    this.owner = owner;
    this.stage = stage;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Does nothing when the menu was built without a selected stage.
    if(this.stage != null)
      this.owner.panel.pipeline.moveStageUp(this.stage, false);
  }                        
}
