/*
 * Menu selection handler that forwards a click to the pipeline's copyQuery, reaching the pipeline
 * through the owning menu's panel.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyQueryListener extends SelectionAdapter
{
  final StageContextMenu owner;
  
  CopyQueryListener(StageContextMenu owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    this.owner.panel.pipeline.copyQuery();
  }                        
}
