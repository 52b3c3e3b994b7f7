/*
 * Reacts to a link selection by launching the about page's URL, taken from Feature2, with the
 * system's default program; the stored dialog is not used.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.Feature2;

/**
 * Opens the website named in the about dialog.
 */
class AboutLinkListener extends SelectionAdapter {
    final AboutDialog dialog;

    AboutLinkListener(AboutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(Feature2.aboutPage.getUrl());
    }
}
