/*
 * Shows a single left-aligned label saying there are no active licenses, in a panel that fills and
 * grabs all the space its parent's layout offers.
 */
package t3.common.lic.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

class NoLicensesPanel extends Composite {

    public NoLicensesPanel(Composite owner) {
        super(owner, SWT.NONE);

        setLayout(LayoutBuilder.builder().equalWidth(false).build());
        setLayoutData(LayoutDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        Label errLabel = new Label(this, SWT.NONE);
        errLabel.setLayoutData(LayoutDataBuilder.builder().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        errLabel.setText("There are no active licenses");
    }
}
