/*
 * Shows a short eligibility message above an Extend trial button in a single grid column; clicking
 * the button runs the extension wizard through ExtendListener. Embedding code registers a
 * follow-up action with setOnExtend, and ExtendListener reads it after a successful run. When no
 * action has been set, a click only runs the wizard.
 */
package t3.common.lic.trial;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class TrialExtendPanel extends Composite {

    /**
     * Package-visible so ExtendListener can read it; null until setOnExtend is called.
     */
    Runnable onExtend;

    public TrialExtendPanel(Composite parent) {
        super(parent, SWT.NONE);

        setLayout(LayoutBuilder.swtDefaults().equalWidth(false).create());
        setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        final Label t = new Label(this, SWT.WRAP);
        t.setLayoutData(labelLayoutData());
        t.setText("You are eligible to extend your trial for a further 7 days.");
        
        final Button extend = new Button(this, SWT.NONE);
        extend.setText("Extend trial");
        extend.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.CENTER, SWT.TOP).grab(true, false).indent(0, 20).create());
        extend.addSelectionListener(new ExtendListener(this));
    }

    private GridData labelLayoutData() {
        return LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).create();
    }

    public void setOnExtend(Runnable onExtend) {
        this.onExtend = onExtend;
    }

}
