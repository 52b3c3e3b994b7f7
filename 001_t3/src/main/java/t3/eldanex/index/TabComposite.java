/*
 * A plain SWT Composite that keeps a reference to its owning index editor panel.
 */
package t3.eldanex.index;

import org.eclipse.swt.widgets.Composite;

public class TabComposite extends Composite {

    final IndexEditorTab panel;

    public TabComposite(IndexEditorTab panel, Composite parent, int style) {
        super(parent, style);
        this.panel = panel;
    }
}
