/*
 * Column label provider that asks a LabelSource for each cell's text, image, font, tooltip and
 * colours, and uses the ColumnLabelProvider default whenever the source returns null. The source
 * therefore decides per element and per attribute, and null means "use the default".
 */
package app.utils.docsview;

import java.util.Optional;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import t3.utils.labels.LabelSource;

public class DelegatingColumnLabelProvider extends ColumnLabelProvider {
  /**
   * Set only in the constructor and used by every getter, so it must not be null.
   */
  private LabelSource delegate;


  public DelegatingColumnLabelProvider( LabelSource delegate ) {
    this.delegate = delegate;
  }


  @Override
  public String getText( Object element ) {
    // orElseGet evaluates super only when the delegate returned null, so the default is computed
    // lazily and any non-null delegate value always wins.
    return Optional.ofNullable( delegate.getText( element ) ).orElseGet( () -> super.getText( element ) );
  }


  @Override
  public Image getImage( Object element ) {
    return Optional.ofNullable( delegate.getImage( element ) ).orElseGet( () -> super.getImage( element ) );
  }


  @Override
  public Font getFont( Object object ) {
    return Optional.ofNullable( delegate.getFont( object ) ).orElseGet( () -> super.getFont( object ) );
  }


  @Override
  public String getToolTipText( Object object ) {
    return Optional.ofNullable( delegate.getToolTipText( object ) )
        .orElseGet( () -> super.getToolTipText( object ) );
  }


  @Override
  public Color getBackground( Object element ) {
    return Optional.ofNullable( delegate.getBackground( element ) ).orElseGet( () -> super.getBackground(
        element ) );
  }


  @Override
  public Color getForeground( Object element ) {
    return Optional.ofNullable( delegate.getForeground( element ) ).orElseGet( () -> super.getForeground(
        element ) );
  }

}
