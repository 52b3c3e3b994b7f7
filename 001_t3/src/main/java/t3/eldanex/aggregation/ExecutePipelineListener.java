/*
 * Menu selection handler that runs the whole pipeline through runPipeline; it does not depend on
 * any selected stage.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecutePipelineListener extends SelectionAdapter
{
  final StageContextMenu owner;
  
  ExecutePipelineListener(StageContextMenu owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    this.owner.panel.pipeline.runPipeline();
  }                        
}
