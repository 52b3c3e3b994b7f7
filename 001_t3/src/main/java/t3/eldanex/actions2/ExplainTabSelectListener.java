/*
 * Starts an explain automatically when the user switches to the editor's explain panel, unless an
 * explain is already in progress.
 */
package t3.eldanex.actions2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.TabContainer;

class ExplainTabSelectListener extends SelectionAdapter {
  final SqlTabPanel editor;
  final TabContainer selectionProvider;

  ExplainTabSelectListener(SqlTabPanel dataflowQueryEditor, TabContainer selectionProvider) {
    editor = dataflowQueryEditor;
    this.selectionProvider = selectionProvider;
  } 
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    // With no selected tab there is nothing to compare, so the event is ignored.
    if (selectionProvider.getSelection() == null) return;
    if (selectionProvider.getSelection().getControl() == editor.explainPanel) {
      // The explaining flag keeps a second explain from starting while one is running.
      if (!editor.explaining) editor.explainQuery();
    }
  }
}
