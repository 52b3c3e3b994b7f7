/*
 * Menu selection handler that duplicates a stage by asking the pipeline to insert a stage after
 * the captured one through insertStageAfter.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DuplicateStageListener extends SelectionAdapter
{
  final Stage stage;
  final StageContextMenu owner;
  
  DuplicateStageListener(StageContextMenu owner, Stage stage)
  {
    this.owner = owner;
    this.stage = stage;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Ignored when the menu was built with no selected stage.
    if(this.stage != null)
    {
      this.owner.panel.pipeline.insertStageAfter(this.stage);
    }
  }                        
}
