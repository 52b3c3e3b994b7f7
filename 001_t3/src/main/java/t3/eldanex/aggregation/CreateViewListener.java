/*
 * Menu selection handler that calls the pipeline's promptSaveView. It is used by the entry shown
 * when the pipeline is a view editor.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CreateViewListener extends SelectionAdapter
{
  final StageContextMenu owner;
  
  CreateViewListener(StageContextMenu owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    this.owner.panel.pipeline.promptSaveView();
  }                        
}
