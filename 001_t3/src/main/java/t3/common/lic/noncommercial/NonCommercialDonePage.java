/*
 * Builds the final confirmation page of the non-commercial wizard: a three-column container with a
 * large green tick beside wrapping link text, whose anchors are handled by the shared link helper.
 * The controls are created in the constructor, so the parent composite must already exist when the
 * page is built. The page collects no input. storeSettings and loadSettings only cast the
 * serializable value to WizardFormData and hand it to saveForm and loadForm, which leave it
 * untouched, so a value of any other type throws ClassCastException.
 */
package t3.common.lic.noncommercial;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.eldanex.actions.wizard.PageHost;
import t3.eldanex.actions.wizard.WizardPage2;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

class NonCommercialDonePage implements WizardPage2 {

    private final LicenseState state;

    private final PageHost wizard;

    NonCommercialDonePage(LicenseState state, Composite parent, PageHost wizard) {
        this.state = state;
        this.wizard = wizard;
        
        createControl(parent);
    }

    @Override
    public String getTitle() {
        return "Your DataDesk non-commercial license is ready for use.";
    }

    public void loadForm(WizardFormData formData) {

    }

    public void saveForm(WizardFormData formData) {

    }

    private void createControl(Composite parent) {

        final Composite container = new Composite(parent, SWT.NONE);
        // Three columns: the icon takes one and the text spans the other two, so the single row
        // fills the grid exactly.
        container.setLayout(LayoutBuilder.swtDefaults().numColumns(3).equalWidth(false).margins(10, 10).create());
        // minSize keeps the page at least 450 by 250 pixels even though the content is short.
        container.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).minSize(450, 250).create());

        final Label img = new Label(container, SWT.NONE);
        img.setImage(IconRegistry.getIcon(IconKey.LargeTickGreen));
        img.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).create());

        final Link tick = new Link(container, SWT.WRAP);
        tick.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).indent(30, 0).grab(true, false).create());
        tick.setText("We hope you enjoy using DataDesk for your non-commercial project. Get started by visiting our <a href=\"https://vendor.example/knowledge-base/\">Knowledge Base</a>, and when your project status changes, let us know at <a href=\"mailto:support@vendor.example\">support@vendor.example</a>.");
        SwtHelper.addLinkListener(tick);

    }

    @Override
    public void storeSettings(Serializable serializable) {
        saveForm((WizardFormData) serializable);
    }

    @Override
    public void loadSettings(Serializable serializable) {
        loadForm((WizardFormData) serializable);
    }
}
