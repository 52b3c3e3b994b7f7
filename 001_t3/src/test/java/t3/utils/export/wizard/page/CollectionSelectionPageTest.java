/*
 * Puts a CollectionSelectionPage for a new ExportModel into a one-page JFace wizard and checks the
 * width its control prefers. dialog.create() builds the page controls without opening the dialog.
 */
package t3.utils.export.wizard.page;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.export.wizard.ExportModel;
import testsupport.TempHome;

class CollectionSelectionPageTest {

    /** The page gives its panel and collection tree SWT alignment constants as hints: they align, they size nothing. */
    @Test
    void targetCollectionPageOpensAtAUsableSize() throws Exception {
        try (TempHome home = new TempHome()) {
            Display display = Display.getDefault();
            Shell shell = new Shell(display);
            try {
                CollectionSelectionPage page = new CollectionSelectionPage(new ExportModel());
                WizardDialog dialog = new WizardDialog(shell, new Wizard() {
                    @Override
                    public void addPages() {
                        addPage(page);
                    }

                    @Override
                    public boolean performFinish() {
                        return true;
                    }
                });
                dialog.create();
                // SWT.DEFAULT for both hints asks for the natural size; the exclusive band from
                // 400 to 2000 pixels rejects a page that has collapsed as well as one stretched
                // far too wide.
                int width = page.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
                assertTrue(width > 400 && width < 2000, "page width " + width);
            } finally {
                // Disposing the parent shell also disposes the wizard dialog's shell, which was
                // created under it.
                shell.dispose();
            }
        }
    }
}
