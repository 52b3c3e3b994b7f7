/*
 * Menu selection handler that removes the stage captured when the menu was built, passing false as
 * removeStage's second argument.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteStageListener extends SelectionAdapter
{        
  final Stage stage;
  final StageContextMenu owner;
  
  DeleteStageListener(StageContextMenu owner, Stage stage)
  {
    this.owner = owner;
    this.stage = stage;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // With no selected stage, nothing is removed.
    if(this.stage != null)
      this.owner.panel.pipeline.removeStage(this.stage, false);
  }
}
