/*
 * Builds the confirmation page shown after a trial renewal: a three-column container with a large
 * green tick beside wrapping text whose support email anchor is handled by the shared link helper.
 * The controls are created in the constructor, so the parent composite must already exist. The
 * page collects no input. storeSettings and loadSettings cast the serializable value to
 * TrialFormData and hand it to saveData and loadData, which leave it untouched, so a value of any
 * other type throws ClassCastException.
 */
package t3.common.lic.trial;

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

class TrialRenewedPage implements WizardPage2 {

    private final TrialState owner;
    
    private final PageHost host;

    TrialRenewedPage(TrialState owner, Composite parent, PageHost host) {
        this.owner = owner;
        this.host = host;
        
        createControl(parent);
    }

    @Override
    public String getTitle() {
        return "Your trial license has been renewed.";
    }

    public void loadData(TrialFormData data) {

    }

    public void saveData(TrialFormData data) {

    }

    private void createControl(Composite parent) {

        final Composite container = new Composite(parent, SWT.NONE);
        // The icon takes one column and the text spans the other two, so the single row fills the
        // grid exactly.
        container.setLayout(LayoutBuilder.swtDefaults().numColumns(3).equalWidth(false).margins(10, 10).create());
        // minSize keeps the page at least 450 by 250 pixels even though the message is short.
        container.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).minSize(450, 250).create());

        final Label img = new Label(container, SWT.NONE);
        img.setImage(IconRegistry.getIcon(IconKey.LargeTickGreen));
        img.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).create());

        final Link tick = new Link(container, SWT.WRAP);
        tick.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).indent(30, 0).grab(true, false).create());
        tick.setText("Your trial license has been renewed.\n\n" +
            "Don\u2019t forget we\u2019re here to help during your evaluation.\n" +
            "Just get in touch via <a href=\"mailto:support@vendor.example\">support@vendor.example</a>.");
        SwtHelper.addLinkListener(tick);
        

    }

    @Override
    public void storeSettings(Serializable serializable) {
        saveData((TrialFormData) serializable);
    }

    @Override
    public void loadSettings(Serializable serializable) {
        loadData((TrialFormData) serializable);
    }

}
