/*
 * Opens the target of a clicked link, which SWT passes as the event text, with the operating
 * system's default program.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class BlogLinkListener extends SelectionAdapter {

    final UuidEncodingPage page;

    BlogLinkListener(UuidEncodingPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(e.text);
    }
}
