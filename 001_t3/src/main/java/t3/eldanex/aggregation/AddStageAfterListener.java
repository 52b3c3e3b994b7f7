/*
 * Menu selection handler that asks the pipeline to add a stage at the position after the captured
 * stage, passing its stage number plus one.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddStageAfterListener extends SelectionAdapter
{        
  final StageContextMenu owner;
  final Stage stage;
  
  AddStageAfterListener(StageContextMenu owner, Stage stage)
  {
    this.owner = owner;
    this.stage = stage;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Null when no stage was selected as the menu opened; the click then does nothing.
    if(this.stage != null)
      this.owner.panel.pipeline.addStage(this.stage.getStageNum() + 1);
  }                        
}
