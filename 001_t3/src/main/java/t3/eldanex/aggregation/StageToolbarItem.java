/*
 * Output panel for one stage tab. It shows the title as placeholder text, binds function keys that
 * act on its stage through the host, and records its index as the view's active index when results
 * finish.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.docsview.KeyBindingMap;

class StageToolbarItem extends OutputPanel {
  final String title;
  final int index;
  final AggregationStageTab view;
  
  StageToolbarItem(AggregationStageTab view, Composite parent,
      AggregationComposite editor, Stage stage, int style, Runnable fillContentsRunner,
      Runnable runOutputRunner, String title, int index) {
    super(parent, editor, stage, style, fillContentsRunner, runOutputRunner);
    this.view = view;
    this.title = title;
    this.index = index;
    // the super constructor built the empty view before title was set: build it again with the prompt
    showEmptyView();
  }

  @Override protected String getPlaceholderText() {
    // The null check is needed because the super constructor requests the placeholder before title
    // is assigned.
    return title == null ? "" : title;
  }

  @Override protected Stage getStage() {
    return stage;
  }
  
  @Override
  protected void onQueryCreated(KeyBindingMap bindings) {
    super.onQueryCreated(bindings);
    // F6 runs the input and F7 the output for this stage's current index. F8 moves the stage down
    // and Shift+F8 moves it up, each passing true.
    bindings.bindKey(SWT.F6).perform(() -> host.runInput(stage.getIndex()));
    bindings.bindKey(SWT.F7).perform(() -> host.runOutput(stage.getIndex()));
    bindings.bindKey(SWT.F8).perform(() -> host.moveStageDown(stage, true));
    bindings.bindKeyWithModifier(SWT.SHIFT, SWT.F8).perform(() -> host.moveStageUp(stage, true));
  }
  
  @Override
  protected void onResultsFinished() {
    // Only finished results mark this tab as active; creating or showing the tab does not.
    view.activeIndex = index;
  }
}
