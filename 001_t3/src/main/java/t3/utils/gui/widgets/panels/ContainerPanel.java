package t3.utils.gui.widgets.panels;

import org.eclipse.swt.widgets.Composite;

/**
 * A panel whose children keep their native background under a theme.
 */
public class ContainerPanel extends Composite {

    /**
     * Style bits go to Composite unchanged; the panel keeps no state of its own.
     */
    public ContainerPanel(Composite parent, int style) {
        super(parent, style);
    }
}
