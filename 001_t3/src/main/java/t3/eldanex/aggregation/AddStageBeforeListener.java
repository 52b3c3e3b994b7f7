/*
 * Menu selection handler that adds a stage before the captured one by passing the stage's own
 * number, not number plus one, to addStage.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddStageBeforeListener extends SelectionAdapter
{
  final StageContextMenu owner;
  final Stage stage;
  
  AddStageBeforeListener(StageContextMenu owner, Stage stage)
  {
    this.owner = owner;
    this.stage = stage;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Skipped when the menu was built with no selected stage.
    if(this.stage != null)
      this.owner.panel.pipeline.addStage(this.stage.getStageNum());
  }                        
}
