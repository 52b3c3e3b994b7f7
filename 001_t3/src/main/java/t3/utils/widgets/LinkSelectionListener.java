package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Opens the address of a clicked link in the system browser.
 */
public class LinkSelectionListener extends SelectionAdapter {

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A null or empty address is ignored rather than launched.
        if (e.text != null && !e.text.isEmpty()) {
            Program.launch(e.text);
        }
    }
}
