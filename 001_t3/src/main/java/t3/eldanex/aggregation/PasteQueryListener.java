/*
 * Menu selection handler that forwards a click to the pipeline's pasteQuery; it needs no selected
 * stage.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteQueryListener extends SelectionAdapter
{                
  final StageContextMenu owner;
  
  PasteQueryListener(StageContextMenu owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    this.owner.panel.pipeline.pasteQuery();
  }
}
