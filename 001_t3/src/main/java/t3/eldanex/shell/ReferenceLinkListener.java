package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Opens the MongoDB reference of the shell methods in the browser.
 */
class ReferenceLinkListener extends SelectionAdapter {
    static final String REFERENCE_URL = "https://www.mongodb.com/docs/manual/reference/method/";

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The address goes to the program the system associates with it; nothing opens inside the
        // application.
        Program.launch(REFERENCE_URL);
    }
}
