/*
 * Selection listener for the quota link that opens the clicked anchor's target with the system's
 * default program.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class QuotaLinkSelectionListener extends SelectionAdapter {

    final QuotaLinkComposite owner;

    QuotaLinkSelectionListener(QuotaLinkComposite owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // For an SWT Link, the event text carries the href of the clicked anchor.
        Program.launch(event.text);
    }
}
