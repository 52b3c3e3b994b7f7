/*
 * Shows the output of the whole aggregation pipeline below a horizontal separator and hands the
 * display work to a PlaceholderOutputView. The controller drives it through the
 * PipelineOutputListener callbacks, which clear the output, show a placeholder, show results or
 * mark the output as loading. Each callback returns early once this widget is disposed. The empty
 * flag records whether results are shown, while hasExecuted and hasResults read the output view's
 * state instead. When the view asks for output, onOutputRequested runs the pipeline through the
 * controller.
 */
package t3.eldanex.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.connman.MongoConnection;
import app.utils.docsview.DocsViewPanel;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class PipelineOutputComposite extends Composite implements PipelineOutputListener
{
  private AggregationComposite controller;
  
  protected OutputPanel outputView;
  
  /**
   * True until showResults runs; clearOutput and showPlaceholder set it back to true.
   */
  private boolean empty = true;

  public PipelineOutputComposite(Composite parent, AggregationComposite controller)
  {
    super(parent, SWT.NONE);
    
    this.controller = controller;
    
    // Single column with zero margins and spacing, so the separator and the output view sit flush.
    this.setLayout(LayoutBuilder.fillDefaults().spacing(0,0).margins(0,0,0,0).numColumns(1).create());
    
    createControls();
    
  }
  
  
  private void createControls()
  {

    new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).indent(0, 10).grab(true, false).create());
    
    // The view's request callback goes to onOutputRequested; it gets no stage and no clear
    // callback.
    outputView = new PlaceholderOutputView(this,this,controller,null,SWT.NONE,() -> onOutputRequested(), null);
    outputView.setTitle("Pipeline output");
    outputView.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

  }

  @Override
  public void clearOutput(ExecutionMode mode)
  {
    // Stops the callbacks from touching child widgets once this composite is disposed.
    if( isDisposed() )
      return;
    
    empty = true;

    outputView.showEmptyView();

  }

  @Override
  public void showPlaceholder(ExecutionMode mode, Runnable onInvoke)
  {
    if( isDisposed() )
      return;
    
    empty = true;

    outputView.showExecutionPlaceholder(onInvoke);

  }

  @Override
  public void showResults(MongoConnection connection, MongoCursor cursor, Duration timeTaken, AggregateQuery aggregateQuery,
      ExecutionMode mode)
  {
    if( isDisposed() )
      return;
    
    empty = false;
    
    outputView.showResults(connection,cursor,timeTaken,aggregateQuery);
    
  }

  /**
   * Returns early once disposed, like the other callbacks.
   */
  @Override
  public void setLoading(ExecutionMode mode, boolean loading)
  {
    if( isDisposed() )
      return;
    
    this.outputView.updateOutOfDateState(loading);
  }
  
  
  
  boolean hasExecuted()
  {
    // Any state other than ExecutionPlaceholder, including the empty view, counts as executed.
    return outputView.getState() != OutputState.ExecutionPlaceholder;
  }
  
  boolean hasResults()
  {
    return outputView.getState() == OutputState.Results;
  }

  void onOutputRequested()
  {
    if( outputView.getState() == OutputState.ExecutionPlaceholder ) {
      return;
    }
    
    this.controller.runPipeline();
  }
  
  public boolean isEmpty()
  {
    return this.empty;
  }

  DocsViewPanel getOutputView() {
    return this.outputView.getResultsView();
  }
}
