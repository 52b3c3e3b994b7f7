package app.utils.docsview;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;

import t3.utils.labels.StyledLabelSource;

/**
 * Plain text, image, font and colours go through the superclass delegation; only styled text is
 * read from styledDelegate.
 */
public class StyledDelegatingLabelProvider
  extends DelegatingColumnLabelProvider
  implements IStyledLabelProvider {

  /**
   * Same object handed to super, kept under its styled type for getStyledText.
   */
  private final StyledLabelSource styledDelegate;


  public StyledDelegatingLabelProvider( StyledLabelSource styledDelegate ) {
    super( styledDelegate );
    this.styledDelegate = styledDelegate;
  }

  @Override
  public StyledString getStyledText( Object element ) {
    return styledDelegate.getStyledText( element );
  }
}
