/*
 * Menu selection handler that flips whether the captured stage is included. It sets the stage's
 * tab enabled to the opposite of the stage's current enabled state.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleStageIncludedListener extends SelectionAdapter
{        
  final Stage stage;
  final StageContextMenu owner;
  
  ToggleStageIncludedListener(StageContextMenu owner, Stage stage)
  {
    this.owner = owner;
    this.stage = stage;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Guarded because the menu can pass a null stage when nothing is selected.
    if(this.stage != null)
    {
      this.owner.panel.pipeline.findStageTab(this.stage).setEnabled(!this.stage.isEnabled());            
    }
  }                        
}
