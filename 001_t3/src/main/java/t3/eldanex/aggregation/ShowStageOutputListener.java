/*
 * Menu selection handler that selects the captured stage and then runs that stage's tab in Output
 * mode to show what the stage produces.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowStageOutputListener extends SelectionAdapter
{
  final StageContextMenu owner;
  final Stage stage;
  
  ShowStageOutputListener(StageContextMenu owner, Stage stage)
  {
    this.owner = owner;
    this.stage = stage;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Nothing happens when the menu was built with no selected stage.
    if(this.stage != null)
    {            
      this.owner.panel.pipeline.selectStage(this.stage.getIndex());
      this.owner.panel.pipeline.findStageTab(this.stage).runPanel(ExecutionMode.Output);
    }
  }                        
}
