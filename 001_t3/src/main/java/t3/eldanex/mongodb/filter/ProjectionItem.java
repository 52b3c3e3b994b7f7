/*
 * Base composite for entries in a projection container. It holds the shared container reference
 * and defaults that describe an empty entry: refresh and setIncluded do nothing, isEmpty returns
 * true, serialize returns an empty string and isIncluded returns false. ProjectionField overrides
 * each of these.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ProjectionItem extends Composite {

    // ================================================================================
    // Fields
    // ================================================================================

    protected ProjectionContainer container;

    // ================================================================================
    // Constructors
    // ================================================================================

    public ProjectionItem(final Composite parent, final ProjectionContainer callbacks) {
        super(parent, SWT.NONE);
        // Subclasses and their listeners reach the container through this field to report changes
        // and to drive drag and drop.
        container = callbacks;
    }

    // ================================================================================
    // Methods
    // ================================================================================

    void refresh() {
        // No-op by default
    }

    public boolean isEmpty() {
        return true;
    }

    public String serialize() {
        return "";
    }

    public boolean isIncluded() {
        return false;
    }

    public void setIncluded(final boolean including) {
        // No-op by default
    }
}
