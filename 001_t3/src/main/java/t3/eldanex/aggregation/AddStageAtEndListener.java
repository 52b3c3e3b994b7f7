/*
 * Selection handler bound to one editor at construction; each selection event calls that editor's
 * addStageAtEnd and ignores the event details.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Appends a new stage at the end.
 */
class AddStageAtEndListener extends SelectionAdapter {
  final AggregationComposite editor;
  
  AddStageAtEndListener(AggregationComposite editor) {
    this.editor = editor;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    editor.addStageAtEnd();
  }
}
