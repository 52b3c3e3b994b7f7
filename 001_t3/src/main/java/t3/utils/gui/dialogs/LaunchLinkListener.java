package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.Feature2;

/**
 * On selection, opens the Feature2.aboutPage URL with the platform's default program.
 */
class LaunchLinkListener extends SelectionAdapter {
    final AboutDialog owner;

    LaunchLinkListener(AboutDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        Program.launch(Feature2.aboutPage.getUrl());
    }
}
