package t3.utils.nodes;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Lets a plain label provider serve where a styled one is needed: its text becomes an unstyled
 * styled string.
 */
public class StyledLabelWrapper extends BaseLabelProvider implements IStyledLabelProvider {

    private final ILabelProvider provider;

    public StyledLabelWrapper(ILabelProvider provider) {
        this.provider = provider;
    }

    @Override
    public StyledString getStyledText(Object element) {
        String text = provider.getText(element);
        // A null text becomes an empty string, so the viewer never gets null.
        return new StyledString(text == null ? "" : text);
    }

    @Override
    public Image getImage(Object element) {
        return provider.getImage(element);
    }

    @Override
    public void dispose() {
        // The wrapper owns the wrapped provider and disposes of it. The same provider must not be
        // disposed elsewhere or shared between wrappers.
        provider.dispose();
        super.dispose();
    }
}
