/*
 * Output panel for the whole pipeline. It adds a bold title, its own placeholder message and the
 * enclosing PipelineOutputComposite's background to OutputPanel's behaviour.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

class PlaceholderOutputView extends OutputPanel
{
  /**
   * Kept only to supply the background colour in getOutputBackground.
   */
  final PipelineOutputComposite panel;
  
  PlaceholderOutputView(PipelineOutputComposite panel, Composite parent,
      AggregationComposite controller, Stage stage, int style, Runnable onRequest,
      Runnable onClear)
  {
    super(parent, controller, stage, style, onRequest, onClear);
    
    this.panel = panel;
    
  }
  
  @Override
  protected void buildLayout()
  {
    super.buildLayout();
    
    //Use a bold font for the title.
    FontData[] fD = this.titleLabel.getFont().getFontData();
    // Builds a bold font from the first font entry. The new Font is disposed together with the
    // title label, because SWT resources created with new must be disposed by their creator.
    if( fD.length > 0 ) {
        final Font myFont = new Font(Display.getDefault(), fD[0].getName(), fD[0].getHeight(), SWT.BOLD);
        titleLabel.setFont( myFont );
        
        titleLabel.addDisposeListener( e -> myFont.dispose());
    }

  }

  @Override
  protected String getPlaceholderText()
  {
    return "Your pipeline hasn't been executed yet.\nTo see the output of the whole pipeline, press "
            + "the execution button immediately above.";
  }

  @Override
  protected Color getOutputBackground()
  {
    return this.panel.getBackground();
  }

}
