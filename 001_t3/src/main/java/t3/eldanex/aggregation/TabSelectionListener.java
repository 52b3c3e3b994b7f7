/*
 * Reacts to folder tab changes. The pipeline tab refreshes the stage tree, the bound tab refreshes
 * results and the explain tab requests a plan; any other tab does nothing.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionListener extends SelectionAdapter {
  final CTabItem tab;
  final AggregationComposite editor;
  
  TabSelectionListener(AggregationComposite editor, CTabItem item) {
    this.editor = editor;
    this.tab = item;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    if(editor.pipelineTab == e.item) editor.pipelineView.stageTree.refresh(true);
    else if(tab == e.item) {
      // Results are refreshed here only while resultsOutOfDate is false.
      if(!editor.resultsOutOfDate) editor.refreshResults();
    } else if(editor.explainTab == e.item) {
      // The plan is requested only if none has been requested yet, so reselecting the explain tab
      // does not repeat it.
      if(!editor.planRequested) editor.explainPlan();
    }
  }
}
