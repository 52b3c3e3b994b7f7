/*
 * Static wizard page shown after clipboard text fails to parse. It draws the standard header, a
 * large cross icon and a fixed message, and holds no state or input.
 */
package t3.utils.export.wizard.page;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.wizard.BaseWizardPage;

public class ClipboardErrorPage extends BaseWizardPage {

    public ClipboardErrorPage() {
        // ClipboardLoadingPage finds this page by this exact name, so renaming it breaks the
        // switch to the error page.
        super("clipboard_error_page");
        setTitle("Reading from clipboard");
        setDescription("Studio 3T could not parse the contents of your clipboard");
    }

    @Override
    public void buildContent(Composite parent) {
        getShell().setLayout(LayoutBuilder.create().margins(0,0).build());
        parent.setLayout(LayoutBuilder.create().margins(0, 0).build());
        createHeader(parent, getTitle(), getDescription());

        final Composite mainArea = new Composite(parent, SWT.NONE);
        mainArea.setLayout(LayoutBuilder.create().padding(15, 15, 0, 6).spacing(SWT.DEFAULT, 15).build());
        mainArea.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        final Label iconLabel = new Label(mainArea, SWT.NONE);
        iconLabel.setImage(IconRegistry.getIcon(IconKey.LargeCross));
        // The icon is pinned to the bottom of its grabbing cell and the message to the top of the
        // next one, so the two meet near the middle of the page.
        iconLabel.setLayoutData(LayoutDataBuilder.create().grab(true,true).alignment(SWT.CENTER, SWT.BOTTOM).build());

        // Added to parent rather than mainArea, so this text panel sits as a sibling below
        // mainArea.
        final Composite label = new Composite(parent, SWT.NONE);
        label.setLayout(LayoutBuilder.create().spacing(0,0).margins(0,0).build());
        label.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        final Label actionLabel = new Label(label, SWT.NONE);
        actionLabel.setText("No usable data found in the clipboard");
        actionLabel.setLayoutData(LayoutDataBuilder.create().grab(true,false).alignment(SWT.CENTER, SWT.TOP).build());

        setControl(parent);
    }
}
