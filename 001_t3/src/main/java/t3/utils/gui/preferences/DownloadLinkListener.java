/*
 * Opens the driver download page with the system's default program, but only when the clicked link
 * target equals the address given at construction.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class DownloadLinkListener extends SelectionAdapter {

    final String downloadPage;
    final DriverFilePanel panel;

    DownloadLinkListener(DriverFilePanel panel, String downloadPage) {
        this.panel = panel;
        this.downloadPage = downloadPage;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Any other anchor target does nothing; the comparison expects the event to carry non-null
        // link text.
        if (e.text.equals(downloadPage))
            Program.launch(downloadPage);
    }
}
