package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The add target button forwards to the owning view's addTarget action.
 */
class AddTargetListener extends SelectionAdapter {

    final ReschemaView owner;

    AddTargetListener(ReschemaView owner) {
        this.owner = owner;
    }

    /**
     * Event fields are not read; each selection starts one addTarget call.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.addTarget();
    }
}
