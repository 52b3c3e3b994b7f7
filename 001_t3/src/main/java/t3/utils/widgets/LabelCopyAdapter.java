package t3.utils.widgets;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Label;

/**
 * Copies the text of the label to the clipboard.
 */
class LabelCopyAdapter extends SelectionAdapter {
    final Label source;

    LabelCopyAdapter(Label source) {
        this.source = source;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String text = source.getText();
        if (text == null || text.isEmpty()) {
            return;
        }
        Clipboard clipboard = new Clipboard(source.getDisplay());
        try {
            clipboard.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
        } finally {
            clipboard.dispose();
        }
    }
}
