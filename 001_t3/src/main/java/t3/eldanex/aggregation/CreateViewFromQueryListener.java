/*
 * Menu selection handler that calls the pipeline's promptSaveView. It acts like CreateViewListener
 * but is attached to a different menu entry.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CreateViewFromQueryListener extends SelectionAdapter
{
  final StageContextMenu owner;
  
  CreateViewFromQueryListener(StageContextMenu owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    this.owner.panel.pipeline.promptSaveView();
  }                        
}
