/*
 * Menu selection handler that passes this pipeline to the application window's saveScriptAsync,
 * reaching the window through the owning menu's panel.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveQueryListener extends SelectionAdapter
{
  final StageContextMenu owner;
  
  SaveQueryListener(StageContextMenu owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    this.owner.panel.pipeline.appWindow.saveScriptAsync(this.owner.panel.pipeline);  
  }                        
}
