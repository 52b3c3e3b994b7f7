/*
 * Menu selection handler that moves the captured stage down through the pipeline's moveStageDown,
 * passing false as its second argument.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveStageDownListener extends SelectionAdapter
{        
  final Stage stage;
  final StageContextMenu owner;
  
  MoveStageDownListener(StageContextMenu owner, Stage stage)
  {
    this.owner = owner;
    this.stage = stage;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Does nothing when the menu was built without a selected stage.
    if(this.stage != null)
      this.owner.panel.pipeline.moveStageDown(this.stage, false);
  }                        
}
