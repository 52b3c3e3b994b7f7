package t3.utils.labels;

import org.eclipse.jface.viewers.StyledString;

/**
 * A label source that also gives the styled text of an element.
 */
public interface StyledLabelSource extends LabelSource {

    /**
     * Unlike the other parts, this has no default and must be given.
     */
    StyledString getStyledText(Object element);
}
