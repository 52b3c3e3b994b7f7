/*
 * Menu selection handler for editing. It selects the captured stage in the pipeline by the stage's
 * index, which is the whole edit action here.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditStageListener extends SelectionAdapter
{
  final Stage stage;
  final StageContextMenu owner;
  
  EditStageListener(StageContextMenu owner, Stage stage)
  {
    this.owner = owner;
    this.stage = stage;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Guarded because the menu passes a null stage when nothing is selected.
    if(this.stage != null)
    {
      this.owner.panel.pipeline.selectStage(this.stage.getIndex());
    }
  }                        
}
