package app.utils.docsview;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;

import t3.utils.labels.StyledLabelSource;

/**
 * Plain text, image, font and colours go through the superclass delegation; only styled text is
 * read from delegate2.
 */
public class StyledDelegatingLabelProvider
  extends DelegatingColumnLabelProvider
  implements IStyledLabelProvider {

  /**
   * Same object handed to super, kept under its styled type for getStyledText.
   */
  private final StyledLabelSource delegate2;


  public StyledDelegatingLabelProvider( StyledLabelSource delegate2 ) {
    super( delegate2 );
    this.delegate2 = delegate2;
  }

  @Override
  public StyledString getStyledText( Object element ) {
    return delegate2.getStyledText( element );
  }
}
