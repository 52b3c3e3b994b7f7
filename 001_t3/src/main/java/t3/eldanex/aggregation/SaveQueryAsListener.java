/*
 * Menu selection handler that passes this pipeline to the application window's saveScriptAs,
 * reaching the window through the owning menu's panel.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveQueryAsListener extends SelectionAdapter
{
  final StageContextMenu owner;
  
  SaveQueryAsListener(StageContextMenu owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    this.owner.panel.pipeline.appWindow.saveScriptAs(this.owner.panel.pipeline);  
  }                        
}
