/*
 * Menu selection handler that asks the application window to open a script into this pipeline,
 * which it reaches through the owning menu's panel.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenQueryListener extends SelectionAdapter
{
  final StageContextMenu owner;
  
  OpenQueryListener(StageContextMenu owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    this.owner.panel.pipeline.appWindow.openScript(this.owner.panel.pipeline);  
  }                        
}
