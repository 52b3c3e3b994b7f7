/*
 * Holds the Composite that the picture widget lives in, along with the rendering context.
 * getDisplay reaches the SWT display through that parent.
 */
package t3.utils.explain.render;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.utils.queryplan.render.TextWriter;

/**
 * The widget a picture is shown in.
 */
public abstract class ScrollBase {

    private final Composite parent;
    private TextWriter context;

    protected ScrollBase(Composite parent) {
        this.parent = parent;
    }

    public Composite getParent() {
        return parent;
    }

    public TextWriter getContext() {
        return context;
    }

    public void setContext(TextWriter context) {
        this.context = context;
    }

    /**
     * Calls through the parent, so a ScrollBase built with a null parent throws here.
     */
    public Display getDisplay() {
        return parent.getDisplay();
    }

    /** Releases what the widget holds. */
    public void dispose() {
    }
}
